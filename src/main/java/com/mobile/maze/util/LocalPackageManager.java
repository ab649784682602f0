/*
 * Starts the platform package installer on an APK file through a VIEW intent carrying the APK MIME
 * type.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class LocalPackageManager {

    /**
     * Hands the APK to the system installer, which asks the user to confirm.
     */
    public static void startNormalInstall(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as a service or the application,
        // start the installer activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
