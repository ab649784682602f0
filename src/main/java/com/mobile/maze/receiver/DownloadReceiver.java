/*
 * Handles the download-completed broadcast. On success it tracks the event and starts a package
 * install for a visible APK that exists on disk. It also records an app-download success when the
 * finished item has the content id in Constants.KUAIBO_DOWNLOAD_INFO and visibility 2. On failure
 * it tracks the status code, again with an extra app-download failure event for that content id.
 * Status 490 is neither treated as success nor tracked as a failure.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Constants;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.util.DownloadUtil;
import com.mobile.maze.util.LocalPackageManager;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("android.intent.action.TUNNY_DOWNLOAD_COMPLETED".equals(action)) {

            // A missing status defaults to 491, a missing id to -1 and a missing visibility to 1.
            int nStatus = intent.getIntExtra("status", 491);
            int id = intent.getIntExtra("id", -1);
            String contentId = intent.getStringExtra("contentId");
            String filePath = intent.getStringExtra("file");
            String mimeType = intent.getStringExtra("mimeType");
            int visibility = intent.getIntExtra("visibility", 1);

            // The label is read before branching so that both success and failure events carry it.
            String label = DownloadUtil.getDownloadLabel(context.getContentResolver(), id);
            if (Downloads.isStatusSuccess(nStatus)) {
                LorviRenAnalytics.trackEvent("download", "success", label);
                File file = null;
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
                // All three must hold: APK MIME type, an existing file and visibility 1; a
                // visibility 2 download, for example, is tracked but not installed here.
                if (canOpen(mimeType) && (file != null && file.exists()) && visibility == 1) {
                    LocalPackageManager.startNormalInstall(context, file);
                }
                // 当下载成功并且不可见的时候，说明是客户端的下载，使用下载来进行track
                if(Constants.KUAIBO_DOWNLOAD_INFO.contentId.equals(contentId) && visibility == 2) {
                    trackAppDownload(true);
                }
            } else if (490 != nStatus) {
                LorviRenAnalytics.trackEvent("download", "failed_" + nStatus, label);
                // 当下载失败，并且该下载情况是客户端下载， 那么统计该次客户端下载失败
                if (Constants.KUAIBO_DOWNLOAD_INFO.contentId.equals(contentId) && visibility == 2) {
                    trackAppDownload(false);
                }
            }
        }
    }

    public boolean canOpen(String mimeType) {
        // Only the exact APK MIME type qualifies, and a null or empty type returns false.
        return !TextUtils.isEmpty(mimeType) && "application/vnd.android.package-archive".equals(mimeType);
    }


    public void trackAppDownload(boolean isSuccess) {
        // Uses the two-argument trackEvent, so no label is sent with this event.
        LorviRenAnalytics.trackEvent("kuaibo_wifi_download", isSuccess ? "success" : "fail");
    }
}
