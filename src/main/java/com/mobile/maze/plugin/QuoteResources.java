/*
 * Holds a static int that refers to several download-status string resources one after another, so
 * after class initialisation it holds R.string.download_sdcard_full.
 */
package com.mobile.maze.plugin;

import com.mobile.maze.downloads.R;

public class QuoteResources {
    public static int sResId = R.string.download_waiting_network;
    
    static {
        sResId = R.string.download_waiting_wifi;
        sResId = R.string.download_no_sdcard;
        sResId = R.string.download_sdcard_full;
    }
}
