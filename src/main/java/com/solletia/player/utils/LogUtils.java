/*
 * Level-gated wrappers over android.util.Log: each checks Log.isLoggable for the fixed TAG and
 * then logs under the caller's tag.
 */
package com.solletia.player.utils;

import android.util.Log;

public final class LogUtils {
	private static final String TAG = "QvodPlugin";
	public static boolean enabled = true;

	public static void disable() {
		enabled = false;
	}

	public static void debug(String t, String msg) {
		// The check uses TAG, not t, so one tag's level setting controls every caller.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(t, msg);
		}
	}

	public static void info(String t, String msg) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Log.i(t, msg);
		}

	}

	public static void warn(String t, String msg) {
		if (Log.isLoggable(TAG, Log.WARN)) {
			Log.w(t, msg);
		}

	}

	public static void error(String t, String msg) {
		if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(t, msg);
		}

	}

	public static void verbose(String t, String msg) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(t, msg);
		}
	}
}
