/*
 * Re-exports the host's update notification layout resource id.
 */
package com.solletia.plugin;

import com.mobile.maze.R;

/**
 * 插件更新通知的布局
 */
public final class PluginLayout {
	public static final int update_notification = R.layout.update_notification;
}
