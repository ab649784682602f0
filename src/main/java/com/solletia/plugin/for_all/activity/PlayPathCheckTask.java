package com.solletia.plugin.for_all.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.mobile.maze.R;
import com.solletia.player.core.playback.PlayUrlUtil;
import com.solletia.player.utils.LogUtils;
import com.solletia.plugin.core.gesture.PlayCheckUtil;
import com.solletia.plugin.core.hashconvert.BqHashConverter;
import com.solletia.plugin.widget.DialogHelper;

final class PlayPathCheckTask extends AsyncTask {
	final PluginPlayerActivity activity;

	PlayPathCheckTask(PluginPlayerActivity pluginPlayerActivity) {
		super();
		activity = pluginPlayerActivity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// createContainer always executes with a String[], so the varargs array can be cast;
		// element 0 is the path.
		String path = ((String[]) params)[0];
		if (path.startsWith("bdhd://")) {
			String qvodPath = BqHashConverter.convertHashLink(path);
			// A failed or non-qvod conversion leaves path null, which is still passed to the check
			// and stored.
			if (qvodPath == null || !qvodPath.startsWith("qvod://"))
				path = null;
			else
				path = PlayUrlUtil.fromQvodUrl(qvodPath);
			LogUtils.debug("PluginPlayerActivity", "CheckTask qvod path: "
					+ qvodPath + " playPath: " + path);
		}
		Integer result = PlayCheckUtil.isAllowPlay(activity, path);
		// The converted path is stored on the activity before the result reaches the UI thread, so
		// playback uses the converted value.
		activity.setPlayPath(path);
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer resultCode = (Integer) result;
		LogUtils.debug("PluginPlayerActivity",
				"isAllowPlay begin mPlayPath = " + activity.playPath2
						+ " result: " + resultCode);
		int code = resultCode.intValue();
		String message = null;
		switch (code) {
		// Codes 4, 3 and 1 pick a toast message; 0, 2 and any other code fall through with no
		// message.
		default:
			break;

		case 4:
			message = activity.getString(R.string.play_error);
			break;

		case 3:
			message = activity.getString(R.string.error_no_disk_space);
			break;

		case 1:
			message = activity.getString(R.string.play_error_no_network);
			break;
		}
		// The duration 0 is the short toast length.
		if (message != null)
			Toast.makeText(activity, message, 0)
					.show();
		// Code 2 opens a dialog whose buttons report ids 2 (permit) and 3 (forbid) to the
		// activity's clickListener. Any code other than 0 or 2, including the toasted errors,
		// exits the player.
		if (code == 2) {
			DialogHelper.showDialog(
					activity,
					2,
					activity.getString(R.string.permit),
					3,
					activity.getString(R.string.forbid),
					activity.getString(R.string.remind),
					activity.getString(R.string.is_permit_3g),
					activity.clickListener, null);
		} else if (code == 0) {
			// permitted is set first because canPlay returns it, so startPlayIfReady would not
			// start without it.
			activity.permitted = true;
			activity.startPlayIfReady();
			activity.createSurface();
		} else
			activity.exitPlayer();
	}
}
