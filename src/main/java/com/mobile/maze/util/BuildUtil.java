/*
 * Reads the flag from the application's resources on every call, so the result follows the build's
 * resource values.
 */
package com.mobile.maze.util;

import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;

/**
 * Features that the build turns on or off through its resources.
 */
public class BuildUtil {

    /**
     * Whether novels are offered beside videos (R.bool.enable_novel_content).
     */
    public static boolean isNovelEnable() {
        return AppContext.getInstance().getResources().getBoolean(R.bool.enable_novel_content);
    }
}
