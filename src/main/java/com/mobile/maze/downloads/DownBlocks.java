package com.mobile.maze.downloads;

import android.net.Uri;
import android.provider.BaseColumns;

import com.mobile.maze.plugin.DownloadSystemFactory;

/**
 * Contains the download block informations. The download manager uses a Content Provider to store
 * DownBlocks
 */
public class DownBlocks implements BaseColumns {
    public static final String AUTHORITIES = DownloadSystemFactory.getInstance().getDownloadAuthority();

    /**
     * These names match the columns that the BlockInfo cursor constructor reads.
     */
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CONTROL = "control";
    public static final String COLUMN_START_BYTE = "start_byte";
    public static final String COLUMN_END_BYTE = "end_byte";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_DOWNLOAD_ID = "download_id";
    
    public static final Uri CONTENT_URI_BLOCK = Uri.parse("content://" + AUTHORITIES + "/down_block");
}
