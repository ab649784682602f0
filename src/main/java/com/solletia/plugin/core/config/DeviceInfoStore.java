/*
 * Stores values in the "plugin_device_info" preferences under the decimal text of an integer key,
 * so key 41 is stored as "41".
 */
package com.solletia.plugin.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上次发送的设备信息，按整数键保存
 */
public final class DeviceInfoStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("plugin_device_info", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, int key) {
		// A missing key gives null here and 0 from getInt.
		return prefs(context).getString(String.valueOf(key), null);
	}

	public static int getInt(Context context, int key) {
		return prefs(context).getInt(String.valueOf(key), 0);
	}

	public static void putString(Context context, int key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		prefs(context).edit().putString(String.valueOf(key), value).commit();
	}

	public static void putInt(Context context, int key, int value) {
		prefs(context).edit().putInt(String.valueOf(key), value).commit();
	}
}
