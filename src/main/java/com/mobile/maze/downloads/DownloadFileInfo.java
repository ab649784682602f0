package com.mobile.maze.downloads;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** Stores information about a downloaded file */
class DownloadFileInfo {
    /**
     * Currently downloaded filename
     */
    String mFileName;

    /**
     * Output stream to write data
     */
    FileOutputStream mStream;

    /**
     * Download status
     */
    int mStatus;

    /**
     * RandomAccessFile to the file
     */
    RandomAccessFile mAccessFile;

    /**
     * Keeps the name, status and both handles as given; this class opens and closes nothing
     * itself.
     */
    public DownloadFileInfo(String fileName, FileOutputStream stream, int status, RandomAccessFile accessFile) {
        mFileName = fileName;
        mStream = stream;
        mStatus = status;
        mAccessFile = accessFile;
    }
    
    public String getFileName() {
        return mFileName;
    }
}
