/*
 * A process-wide holder of one url prefix; getPrefix returns null until setPrefix has been called.
 */
package com.solletia.player.core.url;

/**
 * 本地播放代理的地址前缀，如 http://127.0.0.1:8081/
 * 播放地址形如 <前缀><大小>/<40位hash>/<文件名>
 */
public final class RemoteUrlPrefix {
	private static String prefix;

	public static String getPrefix() {
		return prefix;
	}

	public static void setPrefix(String urlPrefix) {
		prefix = urlPrefix;
	}
}
