/*
 * Lazily creates and starts a single named HandlerThread; getInstance is synchronized, so
 * concurrent first calls still create and start only one thread.
 */
package com.lorviren.wrapper;

import android.os.HandlerThread;

/**
 * The one background thread, started on first use, whose looper runs the analytics calls.
 */
public class MyHandlerThread extends HandlerThread {

    private static MyHandlerThread sInstance;

    private MyHandlerThread() {
        super("LorviRenAnalytics");
    }

    public static synchronized MyHandlerThread getInstance() {
        if (sInstance == null) {
            sInstance = new MyHandlerThread();
            sInstance.start();
        }
        return sInstance;
    }
}
