/*
 * Records the lifecycle of one media playback as analytics events and reports its outcome to
 * ApkStore. setMediaInfo fixes the content id, original URL, source and event label, and trackPlay
 * stores a start time in whole seconds. trackPlaySuccess or trackPlayCancel then measures the wait
 * since that start, sends a bucketed wait event plus a plain one, and reports the duration.
 * trackPlayError sends a single event and reports no duration. All events go under the category
 * given to the constructor.
 */
package com.mobile.maze.track;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.model.ApkStore;

public class PlayerTrackerImpl implements PlayerTracker {
	/**
	 * Duration threshold, the unit is second value
	 */
	private static final int THRESHOLD_10 = 10;
	private static final int THRESHOLD_15 = 15;
	private static final int THRESHOLD_20 = 20;
	private static final int THRESHOLD_25 = 25;
	private static final int THRESHOLD_30 = 30;

	private static final String STR_LT = "<";
	private static final String STR_GT = ">=";

	private final Context mContext;
	private String mTrackCategory;
	private String mTrackLabel;
	/**
	 * Seconds since boot; it stays 0 until trackPlay runs, and a later duration then equals the
	 * whole uptime and lands in the >=30 bucket.
	 */
	private long mPlayStartTime;
	private long mPlayStopTime;
	private String mSource;
	private String mContentId;
	private String mOriginalUrl;

	public PlayerTrackerImpl(Context context, String trackCategory) {
		mContext = context;
		mTrackCategory = trackCategory;
	}

	@Override
	public void setMediaInfo(String title, String contentId, String mediaPath, String originalUrl, String source) {
		this.mContentId = contentId;
		this.mOriginalUrl = originalUrl;
		if (TextUtils.isEmpty(source)) {
			// An empty or null source is reported as "unknown" in both the label and ApkStore.
			source = "unknown";
		}
		this.mSource = source;
		// Null parts appear as "null" in the label: title "A", id "7", a null url and no source
		// give "A_7_null_unknown".
		this.mTrackLabel = title + "_" + contentId + "_" + originalUrl + "_" + source;
	}

	@Override
	public void trackPlay() {
		// Integer division drops milliseconds, so 12999 ms counts as 12 s.
		mPlayStartTime = SystemClock.elapsedRealtime() / 1000;
		/*
		 * Play Category 		Play Action 	Play Label
		 * builtin_player 		play 			视频名字_contentId_原始url_来源
		 */
		LorviRenAnalytics.trackEvent(mTrackCategory, "play", mTrackLabel);
	}

	@Override
	public void trackPlaySuccess() {
		mPlayStopTime = SystemClock.elapsedRealtime() / 1000;
		// Both ends are truncated to whole seconds, so a 0.9 s wait can read as 0 or 1.
		long nDuration = mPlayStopTime - mPlayStartTime;

		// wait_x
		final String durationCategory = formatElapsedTime(nDuration);

		/*
		 * Play Category 		Play Action 		Play Label
		 * builtin_player 		play_success_wait_x 视频名字_contentId_原始url_来源
		 * builtin_player 		play_success 		视频名字_contentId_原始url_来源
		 */
		LorviRenAnalytics.trackEvent(mTrackCategory, "play_success_wait_" + durationCategory, mTrackLabel);
		LorviRenAnalytics.trackEvent(mTrackCategory, "play_success", mTrackLabel);

		// Reports state 0 with index 0 and the measured duration.
		reportState(0, 0, nDuration);
	}

	@Override
	public void trackPlayError() {
		/*
		 * Play Category 		Play Action 		Play Label
		 * builtin_player 		play_error 			视频名字_contentId_原始url_来源
		 */
		LorviRenAnalytics.trackEvent(mTrackCategory, "play_error", mTrackLabel);

		// Reports state 102000 with zero duration; the stop time is not updated here.
		reportState(102000, 0, 0);
	}

	@Override
	public void trackPlayCancel() {
		mPlayStopTime = SystemClock.elapsedRealtime() / 1000;
		long nDuration = mPlayStopTime - mPlayStartTime;

		// wait_x
		final String durationCategory = formatElapsedTime(nDuration);

		/*
		 * Play Category 		Play Action 		Play Label
		 * builtin_player 		play_cancel_wait_x 	视频名字_contentId_原始url_来源
		 * builtin_player 		play_cancel 		视频名字_contentId_原始url_来源
		 */
		LorviRenAnalytics.trackEvent(mTrackCategory, "play_cancel_wait_" + durationCategory, mTrackLabel);
		LorviRenAnalytics.trackEvent(mTrackCategory, "play_cancel", mTrackLabel);

		// Cancel reports state 1 with the measured duration.
		reportState(1, 0, nDuration);
	}

	private void reportState(int playState, int index, long duration) {
		ApkStore.getStore(mContext).reportError(mContentId, mOriginalUrl, index, playState, mSource, duration);
	}

	/**
	 * Below 10 s each second is its own bucket, named by the next whole number, so 3 gives "<4".
	 * Above that the buckets are 5 s wide, so 12 gives "<15", and 30 or more gives ">=30".
	 */
	private static final String formatElapsedTime(long secondValue) {
		String durationCategory;
		if (secondValue < THRESHOLD_10) {
			durationCategory = STR_LT + (secondValue + 1);
		} else if (secondValue < THRESHOLD_15) {
			durationCategory = STR_LT + THRESHOLD_15;
		} else if (secondValue < THRESHOLD_20) {
			durationCategory = STR_LT + THRESHOLD_20;
		} else if (secondValue < THRESHOLD_25) {
			durationCategory = STR_LT + THRESHOLD_25;
		} else if (secondValue < THRESHOLD_30) {
			durationCategory = STR_LT + THRESHOLD_30;
		} else {
			durationCategory = STR_GT + THRESHOLD_30;
		}
		return durationCategory;
	}
}
