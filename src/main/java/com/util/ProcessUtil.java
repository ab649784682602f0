/*
 * Kills processes listed by the activity manager whose process name matches one of the given names
 * exactly.
 */
package com.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

public class ProcessUtil {

    /**
     * Kills the running processes of this app that have one of the given names.
     */
    public static void killProcess(Context context, String... processNames) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and then nothing is killed.
        if (processes == null) {
            return;
        }
        // With no names the list is empty and nothing matches.
        List<String> names = Arrays.asList(processNames);
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (names.contains(info.processName)) {
                Process.killProcess(info.pid);
            }
        }
    }
}
