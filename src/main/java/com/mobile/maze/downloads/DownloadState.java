/*
 * Working state for one download attempt, seeded from a DownloadInfo and then updated during the
 * transfer through package-private fields. The constructor copies the counters, progress, URI,
 * file name and status, and sanitises the MIME type. The getters expose the outcome after the
 * attempt.
 */
package com.mobile.maze.downloads;

import android.net.Uri;

import java.io.FileOutputStream;

/**
 * keep download state
 * 
 * 
 */
public class DownloadState {
    /**
     * The STATUS_UNKNOWN_ERROR default is always overwritten by the constructor with the
     * download's current mStatus.
     */
    int finalStatus = Downloads.STATUS_UNKNOWN_ERROR;
    int destination;
    FileOutputStream stream = null;
    boolean canRetry = false;
    boolean gotData = false;
    int bytesSoFar = 0;
    int bytesNotified = 0;
    long timeLastNotification = 0;
    String filename = null;
    String mimeType = null;
    int retryAfter = 0;
    /**
     * Starts as the download's current URI, so getNewUri returns the original URI unless this
     * field is replaced.
     */
    String newUri = null;
    boolean continuingDownload = false;
    Uri contentUri = null;
    boolean supportByteRange = false;
    int totalBytes = 0;
    int numFailed = 0;
    int redirectCount;
    
    public DownloadState(DownloadInfo downloadInfo){
        redirectCount = downloadInfo.mRedirectCount;
        mimeType = Helpers.sanitizeMimeType(downloadInfo.mMimeType);
        filename = downloadInfo.mFileName;
        // Builds the row URI by appending the id; for example, id 42 gives CONTENT_URI + "/42".
        contentUri = Uri.parse(Downloads.CONTENT_URI + "/" + downloadInfo.mId );
        supportByteRange = downloadInfo.mSupportByteRange;
        numFailed = downloadInfo.mNumFailed;
        newUri = downloadInfo.mUri;
        totalBytes = downloadInfo.mTotalBytes;
        bytesSoFar = downloadInfo.mBytesSoFar;
        finalStatus = downloadInfo.mStatus;
    }
    
    public int getFinalStatus(){
        return finalStatus;
    }
    
    public String getFileName(){
        return filename;
    }
    
    public String getMimeType() {
        return mimeType;
    }
    
    public String getNewUri(){
        return newUri;
    }
    
    @Override
    public String toString() {
        return "DownloadState [finalStatus=" + finalStatus + ", filename=" + filename + ", mimeType="
                + mimeType + ", newUri=" + newUri + ", contentUri=" + contentUri + ", supportByteRange="
                + supportByteRange + ", totalBytes=" + totalBytes + "]";
    }
    
}
