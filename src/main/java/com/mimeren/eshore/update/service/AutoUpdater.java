/*
 * Serves as the listener for a check run without a screen. onPreUpdate does nothing, and an
 * offered update starts CtsdkService with visibility false. The package then downloads without a
 * notification and is announced by broadcast rather than installed.
 */
package com.mimeren.eshore.update.service;

import android.content.Context;
import android.content.Intent;

import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.ctsdk.UpdateListener;
import com.mimeren.eshore.ctsdk.UpdateManager;
import com.mimeren.eshore.update.model.UpdateInfo;

/**
 * Takes an update check run without a screen (on Wi-Fi): a newer version is downloaded quietly,
 * and CtsdkService announces it once it is there.
 */
public class AutoUpdater implements UpdateListener {

    private final Context mContext;

    public AutoUpdater(Context context) {
        // Keeps the application context, so this listener does not hold on to the component that
        // created it.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onPreUpdate() {
    }

    @Override
    public void onReceivedUpdate(UpdateInfo updateInfo, int mode) {
        if (updateInfo != null && mode == UpdateManager.MODE_UPDATE) {
            Intent intent = new Intent(mContext, CtsdkService.class);
            intent.putExtra("url", updateInfo.getUrl());
            intent.putExtra("update_info", updateInfo);
            intent.putExtra("visibility", false);
            mContext.startService(intent);
        }
    }
}
