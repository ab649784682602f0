package com.mimeren.eshore.ctsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mimeren.eshore.util.PackageInfoUtil;
import com.mobile.maze.util.LogUtil;

/**
 * What the update and message servers are told about this client: package, version and channel,
 * read once from the package manager. Also holds the address of those servers.
 */
public class AppConfiguration {

    private static final String TAG = AppConfiguration.class.getSimpleName();

    /**
     * The client-update and push server.
     */
    private static final String SERVER_URL = "http://client.service.example";

    private static AppConfiguration sInstance;

    private String mPackageName;
    private int mVersionCode;
    private String mChannel;

    public static synchronized AppConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfiguration();
        }
        return sInstance;
    }

    public synchronized void initIfNeeded(Context context) {
        if (mPackageName != null) {
            return;
        }
        mPackageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, "initIfNeeded: " + e);
        }
        mChannel = PackageInfoUtil.getAppChannel(context);
    }

    public String getServerUrl() {
        return SERVER_URL;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getChannel() {
        return mChannel;
    }
}
