/*
 * Returns a file's size in bytes straight from File.length(), which gives 0 for a file that does
 * not exist.
 */
package com.mobile.maze.downloads;

import java.io.File;

/**
 * File helpers of the download engine.
 */
class FileUtils {

    /**
     * The size of the file in bytes, as stored in the total_bytes column.
     */
    static long getFormatFileSize(File file) {
        return file.length();
    }
}
