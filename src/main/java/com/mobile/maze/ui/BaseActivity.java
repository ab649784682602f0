/*
 * Subclasses get activity-stack registration paired across onCreate and onDestroy, and analytics
 * calls paired across onResume and onPause. They also get a destroyed check that works below API
 * 17 by falling back to a flag set at the end of onDestroy.
 */
package com.mobile.maze.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.util.ActivityStackManager;

/**
 * Base activity that registers itself with the activity stack and reports
 * resume/pause to analytics.
 */
public class BaseActivity extends Activity {
	private boolean mIsDestroyed;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView(..) in sub classes.

		ActivityStackManager.add(this);
	}

	
	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);

		super.onDestroy();
		mIsDestroyed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LorviRenAnalytics.onResume(this);
	}

	@Override
	protected void onPause() {
		LorviRenAnalytics.onPause(this);
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected boolean isDetroyed() {
		// On API 17 and later the framework's own isDestroyed answers; older versions read
		// mIsDestroyed, which stays false until super.onDestroy has returned.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? super
				.isDestroyed() : mIsDestroyed;
	}
}
