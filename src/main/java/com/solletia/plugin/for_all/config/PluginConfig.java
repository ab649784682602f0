/*
 * Static configuration holder. Its class initializer turns off logging, reads the qlak key from
 * the application context and registers it with PluginPaths, along with a fixed plugin id and
 * plugin directory. The getters return constant directory names and the port used by
 * PlugPlayerApplication's P2P builder.
 */
package com.solletia.plugin.for_all.config;

import com.solletia.player.core.stat.StatisticsCrypt;
import com.solletia.player.utils.LogUtils;
import com.solletia.plugin.core.config.PluginConfigSource;
import com.solletia.plugin.core.config.PluginPaths;
import com.solletia.plugin.for_all.PlugPlayerApplication;

/**
 * 配置文件管理类
 */
public final class PluginConfig {
	public static final String qlakKey;

	static {
		// 关闭日志
		LogUtils.disable();

		// This runs on the first use of PluginConfig, so the application context must already be
		// available by then.
		qlakKey = StatisticsCrypt.getQlak(PlugPlayerApplication.getAppContext());

		final String str = qlakKey;
		PluginPaths.applyConfig(new PluginConfigSource() {

			@Override
			public final String getPluginId() {
				return "acohtllq";
			}

			@Override
			public final String getPluginDir() {
				return "/pluginAll/";
			}

			@Override
			public final String getQlak() {
				return str;
			}
		});
	}

	public static boolean initialized = false;

	/**
	 * 配置文件
	 */
	public static String getConfigDirName() {
		return "config";
	}

	/**
	 * 缓存文件
	 */
	public static String getCacheDirName() {
		return "/cacheforAll/";
	}

	/**
	 * 播放器监听端口
	 */
	public static int getPort() {
		// The P2P builder's getPort returns this value.
		return 8081;
	}

}
