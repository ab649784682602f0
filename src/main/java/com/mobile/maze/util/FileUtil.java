/*
 * Small file-system checks: an existence test that treats a null path as absent, and a sweep that
 * deletes the plain files directly inside one directory.
 */
package com.mobile.maze.util;

import java.io.File;

/**
 * File checks on paths from the download rows. A row that has no file yet holds a null path.
 */
public class FileUtil {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the files inside the directory; the directory itself and its sub-directories stay.
     */
    public static void deleteFilesInDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read, so the sweep does
        // nothing then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
