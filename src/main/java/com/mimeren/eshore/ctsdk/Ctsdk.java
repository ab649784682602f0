/*
 * Wraps a screen's UpdateListener so that UpdateManager's callbacks, posted later on the main
 * thread, are dropped once the asking activity is finishing.
 */
package com.mimeren.eshore.ctsdk;

import android.app.Activity;
import android.content.Context;

import com.mimeren.eshore.update.model.UpdateInfo;

/**
 * Entry of the client-update SDK for a screen.
 */
public class Ctsdk {

    /**
     * Checks for a newer client version and tells the listener, unless the activity that asked
     * has finished by then.
     */
    public static void requireUpdate(Context context, final Activity activity,
            final UpdateListener listener) {
        // Each callback checks the activity on its own because the activity can finish between
        // onPreUpdate and the arrival of the result.
        UpdateManager.getInstance().requireUpdate(context, new UpdateListener() {

            @Override
            public void onPreUpdate() {
                if (!activity.isFinishing()) {
                    listener.onPreUpdate();
                }
            }

            @Override
            public void onReceivedUpdate(UpdateInfo updateInfo, int mode) {
                if (!activity.isFinishing()) {
                    listener.onReceivedUpdate(updateInfo, mode);
                }
            }
        });
    }
}
