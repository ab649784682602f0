/*
 * Keeps one process-wide copy of the ad configuration, loaded from a shared-preferences file when
 * the singleton is built and replaced whenever the store reports new settings through the listener
 * callback. fetchAdSettings asks ApkStore to fetch and passes this object as the listener, so
 * onAdSettingsChanged swaps the in-memory value and then writes it to disk, where the next start
 * of the process reads it back. The set of ad types is flattened into one comma-joined string for
 * storage and split back apart on load.
 */
package com.mobile.maze.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.mobile.maze.model.AdSettings;
import com.mobile.maze.model.ApkStore;

import java.util.HashSet;
import java.util.Set;

public class AdSettingsManager implements ApkStore.AdSettingsListener {
    private static final String SHARED_PREFERENCES_NAME = "ad_settings";
    private final static String TOKEN_SPLIT_CHAR = ",";

    private static final String PREF_KEY_ADSMOGO_ID = "pref_key_adsmogo_id";
    private static final String PREF_KEY_AD_APP_ID = "pref_key_ad_app_id";
    private static final String PREF_KEY_AD_POS_ID = "pref_key_ad_pos_id";
    private static final String PREF_KEY_AD_TYPES = "pref_key_ad_types";

    /**
     * Double-checked locking relies on volatile so that another thread never sees a partly built
     * instance.
     */
    private static volatile AdSettingsManager sInstance;
    private Context mContext;
    private volatile AdSettings mAdSettings;

    public static AdSettingsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdSettingsManager.class) {
                if (sInstance == null) {
                    sInstance = new AdSettingsManager(context);
                }
            }
        }
        return sInstance;
    }

    private AdSettingsManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        mContext = context.getApplicationContext();
        loadAdSettings();
    }

    public void fetchAdSettings() {
        ApkStore.getStore(mContext).fetchAdSettings(this);
    }

    @Override
    public void onAdSettingsChanged(AdSettings settings) {
        mAdSettings = settings;
        saveAdSettings(settings);
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    private void saveAdSettings(AdSettings adSettings) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_ADSMOGO_ID, adSettings.getAdsmogoId());
        editor.putString(PREF_KEY_AD_APP_ID, adSettings.getAppId());
        editor.putString(PREF_KEY_AD_POS_ID, adSettings.getPosId());
        putStringSet(editor, PREF_KEY_AD_TYPES, adSettings.getAdTypes());
        // commit writes synchronously, blocking the calling thread until the file has been
        // written.
        editor.commit();
    }

    public void loadAdSettings() {
        SharedPreferences sp = getSharedPreferences();
        // Missing keys read as empty strings, so a fresh install still yields an AdSettings object
        // rather than null.
        String adsmogoId = sp.getString(PREF_KEY_ADSMOGO_ID, "");
        String appId = sp.getString(PREF_KEY_AD_APP_ID, "");
        String posId = sp.getString(PREF_KEY_AD_POS_ID, "");
        Set<String> adTypes = getStringSet(sp, PREF_KEY_AD_TYPES);
        mAdSettings = new AdSettings(adsmogoId, appId, posId, adTypes);
    }

    private SharedPreferences getSharedPreferences() {
        // API level 11 and later open the file with MODE_MULTI_PROCESS so that reads in other
        // processes see fresh values; earlier levels fall back to MODE_PRIVATE.
        if (Build.VERSION.SDK_INT >= 11) {
            return mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_MULTI_PROCESS);
        } else {
            return mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    private static void putStringSet(SharedPreferences.Editor sp, String key, Set<String> values) {
        // A value that itself contains a comma will come back as separate entries when
        // getStringSet splits it.
        String value = TextUtils.join(TOKEN_SPLIT_CHAR, values);
        sp.putString(key, value);
    }

    private static Set<String> getStringSet(SharedPreferences sp, String key) {
        String value = sp.getString(key, "");
        // Doubled separators or an unset key produce empty tokens: "a,,b" splits into a, empty and
        // b, and "" splits into one empty token. The loop skips these, giving {a, b} and an empty
        // set.
        String[] tokens = value.split(TOKEN_SPLIT_CHAR);
        Set<String> result = new HashSet<String>();
        if (tokens != null) {
            for (String token : tokens) {
                if (!TextUtils.isEmpty(token)){
                    result.add(token);
                }
            }
        }
        return result;
    }
}
