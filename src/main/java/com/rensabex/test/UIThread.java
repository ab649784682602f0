/*
 * Posts runnables to the main thread after a delay, from any thread, through one shared
 * main-looper Handler.
 */
package com.rensabex.test;

import android.os.Handler;
import android.os.Looper;

public class UIThread {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
