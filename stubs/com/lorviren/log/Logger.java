/*
 * Stand-in for the analytics SDK's internal log: it writes to the Android log.
 */
package com.lorviren.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
