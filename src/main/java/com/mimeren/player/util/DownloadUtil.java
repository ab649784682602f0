package com.mimeren.player.util;

/**
 * Hands a download click in the player over to the listener that the hosting activity set.
 */
public class DownloadUtil {

    private static DownloadUtil sInstance;

    private DownloadListner mDownloadListner;

    /**
     * Told when the user asks to download the video being played.
     */
    public interface DownloadListner {
        public void OnStartDownload(String strUrl, String strOriginUrl, String strExtra,
                String strTitle);
    }

    public static synchronized DownloadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadUtil();
        }
        return sInstance;
    }

    public void setDownloadListner(DownloadListner listner) {
        mDownloadListner = listner;
    }

    /**
     * The content id goes to the listener as its extra. Without a listener nothing happens.
     */
    public void download(String url, String originalUrl, String contentId, String title) {
        if (mDownloadListner != null) {
            mDownloadListner.OnStartDownload(url, originalUrl, contentId, title);
        }
    }
}
