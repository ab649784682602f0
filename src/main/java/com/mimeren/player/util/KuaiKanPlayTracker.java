/*
 * Reports playback events of the built-in player through BelugaTrackUtil, all under the
 * "builtin_player" category. Play, success and error events carry the label "name_id". The two
 * waiting events add the stream URL to that label and append a bucketed wait time to the action.
 * startTrackWaitingTime must run first to set the start of the wait, which both waiting events
 * measure up to the current SystemClock.elapsedRealtime().
 */
package com.mimeren.player.util;

import android.content.Context;
import android.os.SystemClock;

public class KuaiKanPlayTracker implements PlayTracker {

    private static final String STR_GT = ">=";
    private static final String STR_LT = "<";

    private static final int THRESHOLD_10 = 10;
    private static final int THRESHOLD_15 = 15;
    private static final int THRESHOLD_20 = 20;
    private static final int THRESHOLD_25 = 25;
    private static final int THRESHOLD_30 = 30;

    private Context mContext;
    private String mContentName;
    private String mContentId;
    private String mLabel;
    private String mStreamUrl;
    //用于统计等待时间的开始值
    private long mTryPlayTimestamp;

    public KuaiKanPlayTracker(Context context, String contentName, String contentId,
            String streamUrl) {
        mContext = context;
        mContentName = contentName;
        mContentId = contentId;
        mStreamUrl = streamUrl;
        // Built once here; for example "Movie" and "42" give "Movie_42".
        mLabel = mContentName + "_" + mContentId;
    }

    @Override
    public void trackPlay() {
        BelugaTrackUtil.track(mContext, TrackCategory.BUILTIN_PLAYER, TrackAction.PLAY, mLabel);
    }

    @Override
    public void trackPlaySuccess() {
        BelugaTrackUtil.track(mContext, TrackCategory.BUILTIN_PLAYER, TrackAction.PLAY_SUCCESS,
                mLabel);
    }

    @Override
    public void trackPlayError() {
        BelugaTrackUtil.track(mContext, TrackCategory.BUILTIN_PLAYER, TrackAction.PLAY_ERROR,
                mLabel);
    }

    @Override
    public void trackPlaySuccessWaiting() {
        // If startTrackWaitingTime was never called the start stays 0, so the measured wait is the
        // time since boot.
        String ellapsedTimeStr = formatEllapsedTime(mTryPlayTimestamp, SystemClock.elapsedRealtime());
        BelugaTrackUtil.track(mContext, TrackCategory.BUILTIN_PLAYER,
                TrackAction.PLAY_SUCCESS_WAIT + ellapsedTimeStr, mLabel + "_" + mStreamUrl);
    }

    @Override
    public void trackPlayCancelWaiting() {
        String ellapsedTimeStr = formatEllapsedTime(mTryPlayTimestamp, SystemClock.elapsedRealtime());
        BelugaTrackUtil.track(mContext, TrackCategory.BUILTIN_PLAYER,
                TrackAction.PLAY_CANCEL_WAIT + ellapsedTimeStr, mLabel + "_" + mStreamUrl);
    }

    @Override
    public void startTrackWaitingTime() {
        mTryPlayTimestamp = SystemClock.elapsedRealtime();
    }
    

    /**
     * Whole seconds come from integer division, which truncates. Under 10 seconds each second gets
     * its own bucket, shifted up by one, so 3500 ms gives ttl 3 and "<4". After that buckets are 5
     * seconds wide: 12000 ms gives "<15", 29999 ms gives "<30", and 30000 ms or more gives ">=30".
     */
    private static final String formatEllapsedTime(long startTime, long endTime) {
        long ttl = (endTime - startTime) / 1000;
        if (ttl < THRESHOLD_10) {
            return STR_LT + (ttl + 1);
        } else if (ttl < THRESHOLD_15) {
            return STR_LT + THRESHOLD_15;
        } else if (ttl < THRESHOLD_20) {
            return STR_LT + THRESHOLD_20;
        } else if (ttl < THRESHOLD_25) {
            return STR_LT + THRESHOLD_25;
        } else if (ttl < THRESHOLD_30) {
            return STR_LT + THRESHOLD_30;
        } else {
            return STR_GT + THRESHOLD_30;
        }
    }

    public static final class TrackCategory {
        public static final String BUILTIN_PLAYER = "builtin_player";
    }

    public static final class TrackAction {
        public static final String PLAY = "play";
        public static final String PLAY_SUCCESS = "play_success";
        public static final String PLAY_ERROR = "play_error";
        public static final String PLAY_SUCCESS_WAIT = "play_success_wait_";
        public static final String PLAY_CANCEL_WAIT = "play_cancel_wait_";

    }

}
