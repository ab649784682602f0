/*
 * Forwards download-manager log messages under the fixed tag "DownloadManager" to
 * com.mobile.maze.util.Log. Each level method passes two checks. Its isXloggable method compares
 * the level with the shared filter level to decide whether anything is written at all. isLoggable
 * for the tag then decides whether the message gets a prefix with the thread, file, method and
 * line read from the current stack. The numbers 2 to 6 follow the android.util.Log levels from
 * VERBOSE to ERROR.
 */
package com.mobile.maze.downloads.util;

public class Log {

    /**
     * Reads a fixed stack depth, so the frame it reports depends on the call chain being exactly
     * caller, level method, then this method. Adding another wrapper layer in between shifts the
     * reported location.
     */
    private static String buildDebugInfo(String message)
    {
        final StackTraceElement elem = Thread.currentThread().getStackTrace()[4];
        return "[" + Thread.currentThread().getName() + ": " + elem.getFileName() + ": " + elem.getMethodName() + ": " + elem.getLineNumber() + "] _____ " + message;
    }

    /**
     * A level passes when its number is at or above the filter level. For example, with a filter
     * level of 4 only i, w and e write anything, while v and d are dropped.
     */
    public static boolean isVloggable() {
        if (2 >= com.mobile.maze.util.Log.getFilterLevel()) {
            return true;
        }
        return false;
    }
    
    public static boolean isDloggable() {
        if (3 >= com.mobile.maze.util.Log.getFilterLevel()) {
            return true;
        }
        return false;
    }
    
    public static boolean isIloggable() {
        if (4 >= com.mobile.maze.util.Log.getFilterLevel()) {
            return true;
        }
        return false;
    }
    
    public static boolean isWloggable() {
        if (5 >= com.mobile.maze.util.Log.getFilterLevel()) {
            return true;
        }
        return false;
    }
    
    public static boolean isEloggable() {
        if (6 >= com.mobile.maze.util.Log.getFilterLevel()) {
            return true;
        }
        return false;
    }
    
    public static void v(String message)
    {
        if (isVloggable()) {
            if (com.mobile.maze.util.Log.isLoggable("DownloadManager", 2))
            {
                com.mobile.maze.util.Log.v("DownloadManager", buildDebugInfo(message));
            } else {
                com.mobile.maze.util.Log.v("DownloadManager", message);
            }
        }
    }
    
    public static void d(String message)
    {
        if (isDloggable()) {
            if (com.mobile.maze.util.Log.isLoggable("DownloadManager", 3))
            {
                com.mobile.maze.util.Log.d("DownloadManager", buildDebugInfo(message));
            } else {
                com.mobile.maze.util.Log.d("DownloadManager", message);
            }
        }
    }

    public static void i(String message)
    {
        if (isIloggable()) {
            if (com.mobile.maze.util.Log.isLoggable("DownloadManager", 4))
            {
                com.mobile.maze.util.Log.i("DownloadManager", buildDebugInfo(message));
            } else {
                com.mobile.maze.util.Log.i("DownloadManager", message);
            }
        }
    }
    
    public static void w(String message)
    {
        if (isWloggable()) {
            if (com.mobile.maze.util.Log.isLoggable("DownloadManager", 5))
            {
                com.mobile.maze.util.Log.w("DownloadManager", buildDebugInfo(message));
            } else {
                com.mobile.maze.util.Log.w("DownloadManager", message);
            }
        }
    }
    
    public static void e(String message)
    {
        if (isEloggable()) {
            if (com.mobile.maze.util.Log.isLoggable("DownloadManager", 6))
            {
                com.mobile.maze.util.Log.e("DownloadManager", buildDebugInfo(message));
            } else {
                com.mobile.maze.util.Log.e("DownloadManager", message);
            }
        }
    }

 }
