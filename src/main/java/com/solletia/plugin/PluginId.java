/*
 * Re-exports the host's text and progress view ids used by the update notification layout.
 */
package com.solletia.plugin;

import com.mobile.maze.R;

/**
 * 插件更新通知布局中的控件
 */
public final class PluginId {
	public static final int notify_text = R.id.notify_text;
	public static final int notify_progress = R.id.notify_progress;
}
