/*
 * Converts between dip and pixel sizes using one density value, read once when the first
 * getInstance call creates the shared instance; later calls reuse that instance whatever context
 * they pass.
 */
package com.mobile.maze.util;

import android.content.Context;

import com.mobile.maze.downloads.AppContext;

/**
 * Converts between dip and pixels with the screen density.
 */
public class DensityUtil {

    private static DensityUtil sInstance;

    private final float mDensity;

    private DensityUtil(Context context) {
        mDensity = SystemInfoUtil.getDensity(context);
    }

    public static synchronized DensityUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DensityUtil(context);
        }
        return sInstance;
    }

    /**
     * Uses the application context.
     */
    public static DensityUtil getInstance() {
        return getInstance(AppContext.getInstance());
    }

    public int dipToPx(float dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dip at density
        // 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
        return (int) (dip * mDensity + 0.5f);
    }

    public int pxToDip(float px) {
        return (int) (px / mDensity + 0.5f);
    }
}
