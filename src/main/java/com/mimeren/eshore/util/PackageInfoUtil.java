/*
 * Reads the CHANNEL value from the application's manifest meta-data. It falls back to an empty
 * string when there is no meta-data, no such key, or the package lookup fails.
 */
package com.mimeren.eshore.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mobile.maze.util.LogUtil;

public class PackageInfoUtil {

    private static final String META_DATA_CHANNEL = "CHANNEL";

    /**
     * The distribution channel, the "CHANNEL" meta-data of the manifest's application; "" when
     * it is not set.
     */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // getString with a default also returns "" when CHANNEL holds a non-string value,
                // such as a number.
                return info.metaData.getString(META_DATA_CHANNEL, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(PackageInfoUtil.class, "getAppChannel: " + e);
        }
        return "";
    }
}
