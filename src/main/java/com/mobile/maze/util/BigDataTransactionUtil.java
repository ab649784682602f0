/*
 * One lazily created instance holds a synchronized map from key to object; values stay referenced
 * until taken, and putting again under a key replaces the earlier value.
 */
package com.mobile.maze.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands large objects (e.g. a chapter list) from one activity to the next in memory, where an
 * Intent extra would be too large: the sender puts, the receiver takes.
 */
public class BigDataTransactionUtil {

    private static BigDataTransactionUtil sInstance;

    private final Map<String, Object> mData = new HashMap<String, Object>();

    public static synchronized BigDataTransactionUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BigDataTransactionUtil();
        }
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        mData.put(key, value);
    }

    /**
     * Returns the object put under the key and forgets it; null when there is none.
     */
    public synchronized Object take(String key) {
        // A second take of the same key returns null, as does a key whose stored value was null.
        return mData.remove(key);
    }
}
