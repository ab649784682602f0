/*
 * Stores the P2P download path as one string under "download_path" in the "p2p_download"
 * preferences; getDownloadPath reads back whatever setDownloadPath last stored.
 */
package com.solletia.player.core.config;

import android.content.Context;

import com.mobile.maze.util.PreferenceUtil;

/**
 * 保存 P2P 下载目录（存储卡根目录加下载目录）
 */
public final class DownloadPathConfig {
	private static final String PREF_NAME = "p2p_download";
	private static final String KEY_PATH = "download_path";

	/**
	 * @return 已保存的下载目录，未保存时为 null
	 */
	public static String getDownloadPath(Context context) {
		return PreferenceUtil.getString(context, PREF_NAME, KEY_PATH, null);
	}

	public static void setDownloadPath(Context context, String path) {
		PreferenceUtil.setString(context, PREF_NAME, KEY_PATH, path);
	}
}
