/*
 * Static wrappers: the external storage state and the public Downloads directory come from
 * Environment, while the card's presence and free space come from SystemInfoUtil.
 */
package com.mobile.maze.downloads.util;

import android.os.Environment;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.util.SystemInfoUtil;

import java.io.File;

/**
 * External storage state, free space and the directory downloads are saved in.
 */
public class StorageHelper {

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static boolean isSDCardAvailable() {
        return SystemInfoUtil.isHasSDCard();
    }

    /**
     * Free bytes on the external storage, 0 when there is none.
     */
    public static long getAvailedStorageSize() {
        return SystemInfoUtil.getAvailableSDCardSize(AppContext.getInstance());
    }

    public static File getDownloadDir() {
        // The directory is returned whether or not it exists; this call does not create it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
