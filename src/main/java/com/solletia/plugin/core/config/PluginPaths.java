/*
 * Holds plugin-wide settings and builds file paths under external storage. applyConfig copies the
 * channel, plugin directory and AES key from a PluginConfigSource and then builds the paths. Every
 * path getter first calls initPaths, which computes all paths once, on the first call that finds
 * storage. Paths use pluginDir as it is at that moment, so applyConfig must run before any getter
 * for a configured directory to take effect.
 */
package com.solletia.plugin.core.config;

import com.solletia.player.utils.StorageUtils;

/**
 * 插件公共配置信息与文件路径
 */
public final class PluginPaths {
	/**
	 * 插件共用的 AES 密钥，由配置信息设置
	 */
	public static String aesKey;

	/**
	 * Empty until applyConfig runs; fillCommonInfo reads it as the record's channel type.
	 */
	private static String channel = "";
	/**
	 * 插件目录（相对存储根目录）
	 */
	private static String pluginDir = "/plugin/";

	public static String getChannel() {
		return channel;
	}
	
	/**
	 * 设置配置信息
	 */
	public static void applyConfig(PluginConfigSource config) {
		if (config != null) {
			channel = config.getPluginId();
			pluginDir = config.getPluginDir();
			aesKey = config.getQlak();
			initPaths();
		}
	}

	private static String sdCardDir;//sd卡默认目录
	
	private static String pluginRoot;//插件根目录
	private static String logDir;
	private static String playerTmpFile;
	private static String playerApkFile;
	
	private static String pluginApkFile;
	private static String pluginTmpFile;
	
	private static String qvodInfoFile; //QvodInfo 信息文件
	private static String offlineStatFile;//离线统计文件
	/**
	 * 取存放路径(SD卡)
	 */
	public static String getSdCardDir() {
		initPaths();
		return sdCardDir;
	}
	/**
	 * 取插件根目录
	 */
	public static String getPluginRoot() {
		initPaths();
		return pluginRoot;
	}
	/**
	 * 取 QvodInfo 信息文件
	 */
	public static String getQvodInfoFile() {
		initPaths();
		return qvodInfoFile;
	}
	
	public static String getOfflineStatFile() {
		initPaths();
		return offlineStatFile;
	}
	
	public static String getPlayerTmpFile() {
		initPaths();
		return playerTmpFile;
	}
	
	public static String getPlayerApkFile() {
		initPaths();
		return playerApkFile;
	}
	
	public static String getPluginTmpFile() {
		initPaths();
		return pluginTmpFile;
	}
	
	public static String getPluginApkFile() {
		initPaths();
		return pluginApkFile;
	}
	
	/**
	 * 初始化路径
	 */
	private static void initPaths() {
		// sdCardDir acts as the "already built" flag. Without external storage it stays null,
		// every getter returns null, and the next call tries again.
		if (sdCardDir == null) {
			sdCardDir = StorageUtils.getExternalDir();
			//用户没有sd卡情况
			if (sdCardDir == null) {
				return;
			}
			// For example, external dir "/sdcard" with the default "/plugin/" gives root
			// "/sdcard/plugin/" and offline file "/sdcard/plugin/.stat/offline.stat".
			pluginRoot = sdCardDir + pluginDir;
			
			logDir = pluginRoot + "Log/";
			
			playerTmpFile = pluginRoot + "QvodPlayer.tmp";
			playerApkFile = pluginRoot + "QvodPlayer.apk";
			
			pluginApkFile = pluginRoot + "QvodPlugin.apk";
			pluginTmpFile = pluginRoot + "QvodPlugin.tmp";
			
			// This file sits under the storage root itself, not under the plugin root.
			qvodInfoFile = sdCardDir + "/qvod/QvodInfo.ini";
			
			offlineStatFile = pluginRoot + ".stat/offline.stat";
		}
	}

}
