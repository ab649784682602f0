package com.mobile.maze;

import com.mobile.maze.manager.MyDownloadManager.DownloadParameters;

/**
 * The download requests for the two companion player APKs. Each content id is the player's
 * package name, which is how a finished or running download of it is looked up.
 */
public class Constants {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static final DownloadParameters KUAIBO_DOWNLOAD_INFO = newApkDownload(
            "com.solletia.player", "快播",
            "http://api.service.example/static/apk/com.solletia.player.apk");

    public static final DownloadParameters BAIDU_DOWNLOAD_INFO = newApkDownload(
            "com.baidu.player", "百度影音",
            "http://api.service.example/static/apk/com.baidu.player.apk");

    private static DownloadParameters newApkDownload(String packageName, String title, String url) {
        DownloadParameters parameters = new DownloadParameters();
        parameters.contentId = packageName;
        parameters.title = title;
        parameters.url = url;
        parameters.mimeType = APK_MIME_TYPE;
        return parameters;
    }
}
