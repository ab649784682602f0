/*
 * Reports, through a lazily created singleton on the application context, whether MainActivity is
 * the top activity of the most recent running task. isMainActivityFront asks ActivityManager for
 * one running task and compares its top activity's class name with MainActivity. It returns false
 * when no task comes back, when the names differ, or when a SecurityException is thrown.
 */
package com.mobile.maze.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.util.Log;

import java.util.List;

public class MyPackageManager {

	private static final String TAG = "MyPackageManager";
	private static MyPackageManager sInstance = null;
	private Context mContext;

	private MyPackageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized MyPackageManager getInstance() {
		if (sInstance == null) {
			sInstance = new MyPackageManager(AppContext.getInstance());
		}
		return sInstance;
	}

	public boolean isMainActivityFront() {

		boolean isMainActivity = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		String currentActivity;
		try {
			List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
			if (appTask != null && appTask.size() > 0) {
				currentActivity = appTask.get(0).topActivity.getClassName();
				if (MainActivity.class.getName().equals(currentActivity)) {
					isMainActivity = true;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "isMainActivityFront, error getRunningTasks, e: " + e);
		}
		return isMainActivity;
	}
}
