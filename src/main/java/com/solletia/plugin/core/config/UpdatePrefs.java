/*
 * Keeps one timestamp, "last_check_time", in the "plugin_update" preferences; the getter returns 0
 * until the first setLastCheckTime.
 */
package com.solletia.plugin.core.config;

import android.content.Context;

/**
 * 插件更新检查的记录
 */
public final class UpdatePrefs {

	private static final String PREFS = "plugin_update";

	/**
	 * 上次检查更新的时间（毫秒），从未检查过为 0
	 */
	public static long getLastCheckTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("last_check_time", 0);
	}

	public static void setLastCheckTime(Context context, long time) {
		// Written with a synchronous commit.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("last_check_time", time).commit();
	}
}
