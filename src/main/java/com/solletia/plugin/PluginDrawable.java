/*
 * Re-exports the host's notification icon resource id under this package.
 */
package com.solletia.plugin;

import com.mobile.maze.R;

/**
 * 插件更新通知的图标
 */
public final class PluginDrawable {
	public static final int notify_icon = R.drawable.notify_icon;
}
