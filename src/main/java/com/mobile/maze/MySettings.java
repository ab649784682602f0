package com.mobile.maze;

import android.content.Context;

import com.mobile.maze.util.PreferenceUtil;

/**
 * One-time UI flags, kept in the "my_settings" preferences: the guide on the first launch, the
 * "new" badge on the friend tab until it is first entered, the feedback beam until it is closed,
 * and the launcher shortcut once it is made.
 */
public class MySettings {

    private static final String PREF_NAME = "my_settings";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FIRST_ENTER = "first_enter";
    private static final String KEY_SHOW_FEEDBACK_BEAM = "show_feedback_beam";
    private static final String KEY_HAS_CREATE_SHORTCUT = "has_create_shortcut";

    private static MySettings sInstance;

    private final Context mContext;

    private MySettings(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MySettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MySettings(context);
        }
        return sInstance;
    }

    /**
     * True until the guide shown on the first launch has been gone through (clearFirstLaunch).
     */
    public boolean isFirstLaunch() {
        return PreferenceUtil.getBoolean(mContext, PREF_NAME, KEY_FIRST_LAUNCH, true);
    }

    public void clearFirstLaunch() {
        PreferenceUtil.setBoolean(mContext, PREF_NAME, KEY_FIRST_LAUNCH, false);
    }

    public boolean isFirstEnter() {
        return PreferenceUtil.getBoolean(mContext, PREF_NAME, KEY_FIRST_ENTER, true);
    }

    public void setFirstEnter() {
        PreferenceUtil.setBoolean(mContext, PREF_NAME, KEY_FIRST_ENTER, false);
    }

    public boolean isShowFeedbackBeam() {
        return PreferenceUtil.getBoolean(mContext, PREF_NAME, KEY_SHOW_FEEDBACK_BEAM, true);
    }

    public void clearFeedbackBeam() {
        PreferenceUtil.setBoolean(mContext, PREF_NAME, KEY_SHOW_FEEDBACK_BEAM, false);
    }

    public boolean hasCreateShortCut() {
        return PreferenceUtil.getBoolean(mContext, PREF_NAME, KEY_HAS_CREATE_SHORTCUT, false);
    }

    public void setHasCreateShortcut() {
        PreferenceUtil.setBoolean(mContext, PREF_NAME, KEY_HAS_CREATE_SHORTCUT, true);
    }
}
