/*
 * Engine settings supplied by a subclass: three paths and the proxy port, from which the url
 * prefix and the download directory are derived.
 */
package com.solletia.player.core.p2p;

/**
 * P2P 引擎的配置
 */
public abstract class P2pBuilder {

    public abstract String getCachePath();

    public abstract String getRootPath();

    public abstract String getConfigPath();

    /**
     * 本地播放代理监听端口
     */
    public abstract int getPort();

    /**
     * 本地播放代理的地址前缀
     */
    public String getUrlPrefix() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * 每张存储卡上的下载目录，即缓存目录
     */
    public String getDownloadDir() {
        return getCachePath();
    }
}
