/*
 * Adapts the player library's DolphinPlayerTracker hooks to PlayerTrackerImpl under the analytics
 * category builtin_player. Each override forwards its arguments unchanged, so all timing, event
 * names and state reporting come from the delegate.
 */
package com.mobile.maze.track;

import android.content.Context;

import com.mimeren.player.util.DolphinPlayerTracker;

public class DolphinPlayerTrackerImpl extends DolphinPlayerTracker {
    /**
     * Keeps the play start time between trackPlay and the later success or cancel call, so one
     * adapter instance must receive the whole sequence.
     */
    private PlayerTracker mDelegate;

    public DolphinPlayerTrackerImpl(Context context) {
        final String trackCategory = "builtin_player";
        mDelegate = new PlayerTrackerImpl(context, trackCategory);
    }

    @Override public void setMediaInfo(String title,
                                       String contentId,
                                       String mediaPath,
                                       String originalUrl,
                                       String source) {
        mDelegate.setMediaInfo(title, contentId, mediaPath, originalUrl, source);
    }

    @Override public void trackPlay() {
        mDelegate.trackPlay();
    }

    @Override public void trackPlaySuccess() {
        mDelegate.trackPlaySuccess();
    }

    @Override public void trackPlayError() {
        mDelegate.trackPlayError();
    }

    @Override public void trackPlayCancel() {
        mDelegate.trackPlayCancel();
    }

}
