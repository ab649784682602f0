/*
 * Forwards error-report broadcasts to ApkStore, dropping repeats. Static fields, shared by every
 * receiver instance in the process, keep the content id and time of the last forwarded report.
 * checkArguments rejects an empty id or URL, and lets the same id through again only after more
 * than a minute.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mobile.maze.model.ApkStore;
import com.mobile.maze.util.Log;

public class ErrorReportRequestReceiver extends BroadcastReceiver {

	private static final String TAG = "ErrorReportRequestReceiver";
	private static String sLastReportContentId;
	private static long sLastReportTimeInMillis;
	private static final long MIN_ERROR_REPORT_INTERVAL_IN_MILLIS = 60L * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && "action.REPORT_ERROR_MSG".equals(intent.getAction())) {
			String contentId = intent.getStringExtra("extra_content_id");
			String originalUrl = intent.getStringExtra("extra_original_url");
			int position = intent.getIntExtra("extra_position", 0);
			int state = intent.getIntExtra("extra_state", 0);
			if (checkArguments(contentId, originalUrl, position, state)) {
				ApkStore.getStore(context).reportError(contentId, originalUrl, position,
						102000, intent.getStringExtra("extra_source"), 0);
				// Recorded only on forwarding, so dropped reports don't extend the window.
				sLastReportContentId = contentId;
				sLastReportTimeInMillis = System.currentTimeMillis();
			}
		}
	}

	private boolean checkArguments(String contentId, String originalUrl, int position, int state) {
		Log.d(TAG, "checkArguments, contentId: " + contentId + ", originalUrl: " + originalUrl + ", position: "
				+ position + ", state: " + state);

		if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(originalUrl)) {
			Log.w(TAG, "checkArguments, invalid");
			return false;
		}

		// Repeated reports for the same content are dropped within the minimum interval
		if (!contentId.equals(sLastReportContentId)) {
			return true;
		} else {
			long now = System.currentTimeMillis();
			// With the last report at 0 ms, a repeat at 30000 ms is dropped and one at 61000 ms
			// passes; exactly 60000 is still dropped. Math.abs also covers a clock set backwards.
			return Math.abs(now - sLastReportTimeInMillis) > MIN_ERROR_REPORT_INTERVAL_IN_MILLIS;
		}
	}
}
