/*
 * A swappable singleton of empty tracking hooks. getInstance lazily makes the no-op default, and
 * register replaces it, so later getInstance calls return the registered object.
 */
package com.mimeren.player.util;

public class DolphinPlayerTracker {

    private static DolphinPlayerTracker sInstance;

    public void setMediaInfo(String contentName, String contentId, String playUrl,
            String originalUrl, String source) {
    }

    public void trackPlay() {
    }

    public void trackPlaySuccess() {
    }

    public void trackPlayError() {
    }

    public void trackPlayCancel() {
    }

    public static DolphinPlayerTracker getInstance() {
        if (sInstance == null) {
            sInstance = new DolphinPlayerTracker();
        }
        return sInstance;
    }

    /**
     * Passing null makes the next getInstance create a fresh no-op default.
     */
    public static void register(DolphinPlayerTracker instance) {
        sInstance = instance;
    }
}
