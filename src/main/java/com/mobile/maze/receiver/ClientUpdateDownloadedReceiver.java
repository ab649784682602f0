/*
 * Answers the client-update-downloaded broadcast by opening UpdateActivity, but only when the main
 * activity is in front and no download is running. In every other case, and for any other action,
 * the broadcast is dropped.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.manager.MyPackageManager;
import com.mobile.maze.ui.UpdateActivity;
import com.mobile.maze.util.Log;

public class ClientUpdateDownloadedReceiver extends BroadcastReceiver {
    private static final String TAG = "ClientUpdateDownloadedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive, action: " + action);
        if ("com.mimeren.eshore.action.CLIENT_UPDATE_DOWNLOADED".equals(action)) {
            MyPackageManager pm = MyPackageManager.getInstance();
            DownloadStatusManager dsm = DownloadStatusManager.getInstance();
            if (pm.isMainActivityFront() && !dsm.hasOngoingDownload()) {
                Intent activityIntent = new Intent(context, UpdateActivity.class);
                // NEW_TASK is needed because a receiver's Context is not an Activity; CLEAR_TOP
                // brings an existing UpdateActivity forward instead of stacking a second one.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Copies all extras from the broadcast so that UpdateActivity receives the same
                // update data.
                activityIntent.putExtras(intent);
                context.startActivity(activityIntent);
            }
        }
    }

}
