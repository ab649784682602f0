/*
 * Shared keys: extra column name and completion broadcast extra.
 */
package com.downloader.plugin;

public class DownloadPlugin {
    public static final String COLUMN_CONTENT_ID = "extra1";
    public static final String BROADCAST_INTENT_EXTRA_CONTENTID = "contentId";
}
