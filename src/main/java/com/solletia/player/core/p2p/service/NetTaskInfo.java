/*
 * A mutable task snapshot. The public fields can be read and written anywhere, while hash, name,
 * owner and isPriv are package-private and exposed outside the package only through getters.
 */
package com.solletia.player.core.p2p.service;

/**
 * 一个网络任务的快照，由 P2P 引擎填充
 */
public class NetTaskInfo {
    /** 任务状态: 1 下载中, 2 已暂停, 4, 5 等待下载, 6 下载完成 */
    public byte status;
    /** 下载文件的完整路径 */
    public String szFileName;
    public long totaldownload;
    public long filelen;
    public int vipAccStatus;
    public int downloadrate;

    String hash;
    String name;
    String owner;
    int isPriv;

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * @return 0 公开任务, 1 私有任务
     */
    public int getIsPriv() {
        return isPriv;
    }
}
