/*
 * Wraps android.util.Log so that every call first compares its own level with one static filter
 * level and drops the message when it is lower; setFilterLevel changes that level for all later
 * calls app-wide.
 */
package com.mobile.maze.util;

/**
 * android.util.Log behind one app-wide minimum level (2 VERBOSE through 6 ERROR): a message below
 * the filter level is dropped. The download service lowers the level when asked to enable logging.
 */
public class Log {

    /**
     * Starts at WARN, so only w and e pass until setFilterLevel lowers it; level 3 (DEBUG), for
     * example, lets d, i, w and e through but not v.
     */
    private static int sFilterLevel = android.util.Log.WARN;

    public static int getFilterLevel() {
        return sFilterLevel;
    }

    public static void setFilterLevel(int level) {
        sFilterLevel = level;
    }

    /**
     * Asks the platform's own per-tag setting; sFilterLevel plays no part here.
     */
    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    public static void v(String tag, String msg) {
        if (android.util.Log.VERBOSE >= sFilterLevel) {
            // String.valueOf logs a null message as the text "null" rather than passing null on.
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (android.util.Log.DEBUG >= sFilterLevel) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (android.util.Log.INFO >= sFilterLevel) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (android.util.Log.WARN >= sFilterLevel) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (android.util.Log.WARN >= sFilterLevel) {
            // The format is applied only after the level passes, so a dropped message costs no
            // formatting.
            android.util.Log.w(tag, String.format(format, args));
        }
    }

    public static void w(Throwable tr) {
        if (android.util.Log.WARN >= sFilterLevel) {
            // Logs under the fixed tag "Log", with the throwable's stack trace.
            android.util.Log.w("Log", tr);
        }
    }

    public static void e(String tag, String msg) {
        if (android.util.Log.ERROR >= sFilterLevel) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
