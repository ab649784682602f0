/*
 * Shows the downloaded-update dialog for the UpdateInfo passed in the intent, always as a
 * non-forced update, and finishes when that dialog is dismissed.
 */
package com.mobile.maze.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.mimeren.eshore.update.model.UpdateInfo;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DialogUtil;
import com.mobile.maze.util.Log;

/**
 * 更新入口Activity
 */
public class UpdateActivity extends BaseActivity implements DialogInterface.OnDismissListener {
	private static final String TAG = "UpdateActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateInfo info = getIntent().getParcelableExtra("update_info");
		Log.d(TAG, "onCreate UpdateInfo: " + info);
		if (info != null) {
			// Clears the force flag, so the dialog is shown as an optional update.
			info.setForceUpdate(false);
			DialogUtil.showClientUpdateDownloadedDialog(this, info, this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Kept in the activity stack only while resumed; onPause removes it.
		ActivityStackManager.add(this);
	}
	
	@Override
	protected void onPause() {
		ActivityStackManager.remove(this);
		super.onPause();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
