/*
 * Keeps at most maxCount activities open. Each created activity is queued, and once the queue
 * exceeds the limit the oldest is removed and finished. Destroyed activities must be reported so
 * they stop counting toward the limit.
 */
package com.mobile.maze.util;

import android.app.Activity;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LimitedActivityManager<Type extends Activity> {

    private int mMaxCount;

    private final ConcurrentLinkedQueue<Type> mActivitys = new ConcurrentLinkedQueue<Type>();

    public LimitedActivityManager(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("max count must be more than one");
        }
        this.mMaxCount = maxCount;
    }

    public void onActivityCreated(Type activity) {
        if (mActivitys.add(activity) && mActivitys.size() > mMaxCount) {
            final Type type = mActivitys.poll();
            type.finish();
        }
    }

    public void onActivityDestroy(Type activity) {
        mActivitys.remove(activity);
    }
}
