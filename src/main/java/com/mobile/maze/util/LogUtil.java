/*
 * Thin static wrappers over android.util.Log that log every message with no level filter, unlike
 * Log in this package, taking either a tag or a class whose simple name becomes the tag.
 */
package com.mobile.maze.util;

/**
 * The app's logger: android.util.Log under the caller's tag. A class given in place of a tag logs
 * under its simple name.
 */
public class LogUtil {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(Class<?> cls, String msg) {
        d(cls.getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(Class<?> cls, String msg) {
        w(cls.getSimpleName(), msg);
    }
}
