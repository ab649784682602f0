/*
 * Reacts to connectivity-change broadcasts only when a network is actually available, running up
 * to three follow-up tasks. On Wi-Fi it triggers a client update request when the settings report
 * one is due, and starts QvodDownloadService when the Qvod plugin is not enabled.
 * FollowManager.requestFollow(false) runs on any available network.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mimeren.eshore.ctsdk.AppConfiguration;
import com.mimeren.eshore.ctsdk.UpdateManager;
import com.mimeren.eshore.update.service.AutoUpdater;
import com.mobile.maze.util.NetworkUtil;
import com.mimeren.eshore.util.MySetting;
import com.mobile.maze.follow.FollowManager;
import com.mobile.maze.service.QvodDownloadService;
import com.mobile.maze.util.Log;

/**
 * 监听网络连接变化
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Log.d(TAG, "onReceive intent: " + intent);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                && NetworkUtil.isNetworkAvailable(context)) {
            final MySetting setting = MySetting.getInstance(context);

            if (setting.shouldCheckClientUpdate()) {
                if (NetworkUtil.isWiFiConnected(context)) {
                    // The configuration is initialised before the update request, and the check
                    // time is stored only after a request is made, so a broadcast seen on mobile
                    // data records nothing and the check is considered again on the next
                    // broadcast.
                    AppConfiguration.getInstance().initIfNeeded(context);
                    UpdateManager.getInstance().requireUpdate(context, new AutoUpdater(context));
                    setting.setCheckClientUpdateTime();
                }
            }

            if (!QvodDownloadService.isQvodPluginEnabled(context)) {
                if (NetworkUtil.isWiFiConnected(context)) {
                    context.startService(new Intent(context,
                            QvodDownloadService.class));
                }
            }

            FollowManager.getInstance().requestFollow(false);
        }
    }
}
