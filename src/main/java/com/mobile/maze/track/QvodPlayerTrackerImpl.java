/*
 * Adapts the Qvod player plugin's QvodPlayerTracker hooks to PlayerTrackerImpl under the analytics
 * category qvod_player_plugin. Each override forwards its arguments unchanged, so all timing,
 * event names and state reporting come from the delegate.
 */
package com.mobile.maze.track;

import android.content.Context;

import com.solletia.player.core.player.QvodPlayerTracker;

public class QvodPlayerTrackerImpl extends QvodPlayerTracker {
    /**
     * Keeps the play start time between trackPlay and the later success or cancel call, so one
     * adapter instance must receive the whole sequence.
     */
    private PlayerTracker mDelegate;

    public QvodPlayerTrackerImpl(Context context) {
        final String trackCategory = "qvod_player_plugin";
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
