/*
 * Re-exports host string resource ids used by the download and update notifications; each constant
 * equals the R.string value of the same name.
 */
package com.solletia.plugin;

import com.mobile.maze.R;

/**
 * 插件更新通知用到的字符串
 */
public final class PluginString {
	public static final int download_error = R.string.download_error;
	public static final int download_complete = R.string.download_complete;
	/** 格式参数：文件名 %1$s，百分比 %2$d */
	public static final int download_progress = R.string.download_progress;
	public static final int update_ticker = R.string.update_ticker;
	public static final int update_failed = R.string.update_failed;
}
