/*
 * Adapts DownloadInfo for the app's screens. One constructor forwards every field, with an empty
 * string in the download-directory position; the other copies an existing DownloadInfo. The
 * content id is read and written through the inherited mExtra1 field.
 */
package com.downloader.plugin;

import com.mobile.maze.downloads.DownloadInfo;

/**
 * A download as the app's screens see it: its content id is the extra1 column
 * (DownloadPlugin.COLUMN_CONTENT_ID).
 */
public class MyDownloadInfo extends DownloadInfo {

    /**
     * DownloadInfo's fields without the download directory, which the screens don't use.
     */
    public MyDownloadInfo(
            int id, String uri, boolean noIntegrity, String hint, String fileName,
            String mimeType, int destination, int visibility, int control, int status,
            int numFailed, int retryAfter, int redirectCount, long lastMod, String pckg,
            String clazz, String extras, String cookies, String userAgent, String referer,
            int totalBytes, int currentBytes, String eTag, boolean mediaScanned,
            boolean supportByteRange, boolean isPrivateMode, int downloadNetwork) {
        // The "" between isPrivateMode and downloadNetwork fills the download-directory slot, so
        // argument order must stay matched to DownloadInfo's constructor.
        super(id, uri, noIntegrity, hint, fileName, mimeType, destination, visibility, control,
                status, numFailed, retryAfter, redirectCount, lastMod, pckg, clazz, extras,
                cookies, userAgent, referer, totalBytes, currentBytes, eTag, mediaScanned,
                supportByteRange, isPrivateMode, "", downloadNetwork);
    }

    public MyDownloadInfo(DownloadInfo info) {
        super(info);
    }

    public String getContentId() {
        return mExtra1;
    }

    public void setContentId(String contentId) {
        mExtra1 = contentId;
    }
}
