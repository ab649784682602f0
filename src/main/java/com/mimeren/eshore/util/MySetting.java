/*
 * Holds the update-check preferences for the whole process, built from the application context.
 * shouldCheckClientUpdate compares now with the stored time of the last check, and
 * setCheckClientUpdateTime records the current time. Nothing here records a check by itself; the
 * caller has to.
 */
package com.mimeren.eshore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the client update check: the check runs at most once a day.
 */
public class MySetting {

    private static final String PREF_NAME = "eshore_setting";
    private static final String KEY_CHECK_CLIENT_UPDATE_TIME = "check_client_update_time";
    private static final long CHECK_CLIENT_UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    private static MySetting sInstance;

    private final SharedPreferences mPrefs;

    private MySetting(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static synchronized MySetting getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MySetting(context);
        }
        return sInstance;
    }

    /**
     * True when a day has passed since the last check.
     */
    public boolean shouldCheckClientUpdate() {
        long last = mPrefs.getLong(KEY_CHECK_CLIENT_UPDATE_TIME, 0);
        // With nothing stored, the default 0 makes the first check due; a check 23 hours ago gives
        // false, 24 hours or more gives true.
        return System.currentTimeMillis() - last >= CHECK_CLIENT_UPDATE_INTERVAL;
    }

    public void setCheckClientUpdateTime() {
        mPrefs.edit().putLong(KEY_CHECK_CLIENT_UPDATE_TIME, System.currentTimeMillis()).commit();
    }
}
