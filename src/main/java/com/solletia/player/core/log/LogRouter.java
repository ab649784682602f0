package com.solletia.player.core.log;

import com.solletia.player.utils.LogUtils;

/**
 * Static facade over one lazily created instance. While delegate is non-null, every call drops its
 * message; otherwise the message goes to LogUtils.
 */
public final class LogRouter {
	private LogRouter() {
	}

	private static LogRouter instance;
	private static LogRouter getInstance() {
		if (instance == null) {
			instance = new LogRouter();
		}
		return instance;
	}

	private LogDelegate delegate;

	public static void info(String tag, String msg) {
		LogRouter router = getInstance();
		if(router.delegate != null) {
			// nothing is logged while a delegate is set
		} else {
			LogUtils.debug(tag, msg);
		}
	}
	public static void debug(String tag, String msg) {
		LogRouter router = getInstance();
		if(router.delegate != null) {
			// nothing is logged while a delegate is set
		} else {
			LogUtils.error(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		LogRouter router = getInstance();
		if(router.delegate != null) {
			// nothing is logged while a delegate is set
		} else {
			LogUtils.verbose(tag, msg);
		}
	}
}
