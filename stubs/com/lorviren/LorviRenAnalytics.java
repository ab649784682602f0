/*
 * Stand-in for the analytics SDK core that com.lorviren.wrapper.LorviRenAnalytics drives. Events
 * are kept in memory and logged under the tag "LorviRenAnalytics"; they are sent nowhere.
 */
package com.lorviren;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LorviRenAnalytics {
    private static final String TAG = "LorviRenAnalytics";
    private static final Map<String, LorviRenAnalytics> sInstances = new HashMap<String, LorviRenAnalytics>();
    private static UserConfig sUserConfig;
    private static int sHostType;
    private static boolean sUseHttps;
    private static boolean sDebug;
    private static Context sContext;
    private static int sSendInterval;

    private final String mId;
    private final List<String> mEvents = new ArrayList<String>();

    private LorviRenAnalytics(String id) {
        mId = id;
    }

    public static void setUserConfig(UserConfig userConfig) {
        sUserConfig = userConfig;
    }

    public static void setHostType(int hostType) {
        sHostType = hostType;
    }

    public static void setUseHttpsProtocol(boolean useHttps) {
        sUseHttps = useHttps;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context, int sendInterval) {
        sContext = context;
        sSendInterval = sendInterval;
    }

    public static synchronized LorviRenAnalytics getInstance(String id) {
        if (sContext == null) {
            throw new IllegalStateException("init must run before getInstance");
        }
        LorviRenAnalytics instance = sInstances.get(id);
        if (instance == null) {
            instance = new LorviRenAnalytics(id);
            sInstances.put(id, instance);
        }
        return instance;
    }

    private synchronized void keep(String event) {
        mEvents.add(event);
        Log.i(TAG, mId + " " + event);
    }

    public void trackEvent(String category, String action, String label, int value) {
        keep("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackEvent(String category, String action, String label) {
        keep("event " + category + "/" + action + "/" + label);
    }

    public void onResume(Context context) {
        keep("resume " + context.getClass().getName());
    }

    public void onCreate(Context context) {
        keep("create " + context.getClass().getName());
    }

    public void onPause(Context context) {
        keep("pause " + context.getClass().getName());
    }

    public void onCrashed(String message) {
        keep("crash " + message);
    }

    public void onError(String message) {
        keep("error " + message);
    }
}
