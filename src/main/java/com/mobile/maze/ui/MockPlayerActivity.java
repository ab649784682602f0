/*
 * Starts a player-style screen that reads content id, title, original URL and URL from its
 * launching intent, along with two ComponentName extras naming where download and error-report
 * broadcasts go. Each outgoing message is a broadcast aimed explicitly at one of those components,
 * carrying the content id and original URL. A receiver for the download-state response action is
 * registered in onResume and unregistered in onPause.
 */
package com.mobile.maze.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MockPlayerActivity extends BaseActivity {
	/**
	 * These action and extra strings form the contract with the receiving components, so both
	 * sides must use identical values.
	 */
	public static final String ACTION_DOWNLOAD_VIDEO_MSG = "action.DOWNLOAD_VIDEO_MSG";
	public static final String EXTRA_ORIGINAL_URL = "extra_original_url";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_CONTENT_ID = "extra_content_id";
	public static final String EXTRA_URL = "extra_url";
	public static final String ACTION_DOWNLOAD_STATE_REQ = "action.DOWNLOAD_STATE_REQ";
	public static final String ACTION_DOWNLOAD_STATE_RES = "action.DOWNLOAD_STATE_RES";
	public static final String ACTION_REPORT_ERROR_MSG = "action.REPORT_ERROR_MSG";
	public static final String EXTRA_POSITION = "extra_position";
	public static final String EXTRA_STATE = "extra_state";
	public static final String EXTRA_DOWNLOAD_STATE = "extra_download_state";

	private String mContentId;
	private String mTitle;
	private String mOriginalUrl;
	private String mUrl;
	private BroadcastReceiver mDownloadStateReceiver;
	private ComponentName mDownloadRequestComponent;
	private ComponentName mErrorReportRequestComponent;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mContentId = intent.getStringExtra(EXTRA_CONTENT_ID);
		mTitle = intent.getStringExtra(EXTRA_TITLE);
		mOriginalUrl = intent.getStringExtra(EXTRA_ORIGINAL_URL);
		mUrl = intent.getStringExtra(EXTRA_URL);

		// Each target component comes from the launching intent. queryDownloadState and download
		// send to the download component, while reportError sends to the error-report component.
		mErrorReportRequestComponent = intent
				.getParcelableExtra("extra_error_report_request_component");
		mDownloadRequestComponent = intent.getParcelableExtra("extra_download_request_component");
		mDownloadStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && "action.DOWNLOAD_STATE_RES".equals(intent.getAction())) {
				}
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the calls balanced, so
		// responses are received only while the screen is in the foreground.
		registerReceiver(mDownloadStateReceiver, new IntentFilter(ACTION_DOWNLOAD_STATE_RES));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mDownloadStateReceiver);
	}

	private void queryDownloadState() {
		Intent intent = new Intent();
		// setComponent makes the broadcast explicit, so it goes only to the component passed in by
		// the launcher.
		intent.setComponent(mDownloadRequestComponent);
		intent.setAction(ACTION_DOWNLOAD_STATE_REQ);

		intent.putExtra(EXTRA_CONTENT_ID, mContentId);
		intent.putExtra(EXTRA_ORIGINAL_URL, mOriginalUrl);
		sendBroadcast(intent);
	}

	private void download() {
		Intent intent = new Intent();
		intent.setComponent(mDownloadRequestComponent);
		intent.setAction(ACTION_DOWNLOAD_VIDEO_MSG);

		intent.putExtra(EXTRA_CONTENT_ID, mContentId);
		intent.putExtra(EXTRA_TITLE, mTitle);
		intent.putExtra(EXTRA_ORIGINAL_URL, mOriginalUrl);
		sendBroadcast(intent);
	}

	/**
	 * Besides the content id and original URL, the report carries the caller-supplied position and
	 * state as int extras.
	 */
	private void reportError(int position, int state) {
		Intent intent = new Intent();
		intent.setComponent(mErrorReportRequestComponent);
		intent.setAction(ACTION_REPORT_ERROR_MSG);

		intent.putExtra(EXTRA_CONTENT_ID, mContentId);
		intent.putExtra(EXTRA_ORIGINAL_URL, mOriginalUrl);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_STATE, state);
		sendBroadcast(intent);
	}
}
