/*
 * Handles two broadcast requests about downloads. A download request carrying a content id and
 * original URL is turned into download parameters and passed to MyDownloadManager, or answered
 * with an error toast when either value is empty. A state request looks up the stored download
 * record under the same derived content id. It answers with a broadcast whose boolean extra is
 * true when no record exists.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mobile.maze.R;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.manager.MyDownloadManager;
import com.mobile.maze.util.DownloadUtil;

public class DownloadRequestReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadRequestReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("action.DOWNLOAD_VIDEO_MSG".equals(action)) {
                final String id =
                        intent.getStringExtra("extra_content_id");
                String title = intent.getStringExtra("extra_title");
                final String originalUrl =
                        intent.getStringExtra("extra_original_url");

                if (checkArguments(id, title, originalUrl)) {
                    MyDownloadManager.DownloadParameters params =
                            new MyDownloadManager.DownloadParameters();
                    // The stored content id is derived from both the request id and the URL, so
                    // the state lookup below must derive it the same way to find this download.
                    params.contentId = DownloadUtil.buildDownloadContentId(id,
                            originalUrl);
                    params.url = originalUrl;
                    params.title = title;

                    MyDownloadManager.getInstance(context).doDownload(params);
                } else {
                    Toast.makeText(context, R.string.toast_download_file_error,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            } else if ("action.DOWNLOAD_STATE_REQ".equals(action)) {
                // send back the state of downloading
                String id =
                        intent.getStringExtra("extra_content_id");
                String originalUrl =
                        intent.getStringExtra("extra_original_url");
                DownloadStatusManager statusManager =
                        DownloadStatusManager.getInstance();
                DownloadInfo info =
                        statusManager
                                .getDownloadInfoFromDbByContentId(DownloadUtil
                                        .buildDownloadContentId(id,
                                                originalUrl));
                // A missing record means the item can still be downloaded, so true is sent; any
                // existing record, whatever its state, yields false.
                if (info == null) {
                    sendDownloadStateResult(context, id, originalUrl, true);
                } else {
                    sendDownloadStateResult(context, id, originalUrl, false);
                }
            }
        }
    }

    private static boolean checkArguments(String id, String title,
                                          String originalUrl) {
        Log.d(TAG, "checkArguments, contentId: " + id + ", title: " + title
                + ", originalUrl: " + originalUrl);
        // Title is logged but not validated; a null or empty id or URL fails the check.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(originalUrl);
    }

    private static void sendDownloadStateResult(Context context, String id,
                                                String originalUrl, boolean canBeDownload) {
        // The reply echoes the requester's raw id and URL, not the derived content id, so whoever
        // listens for action.DOWNLOAD_STATE_RES can match it to its own request.
        Intent intent =
                new Intent("action.DOWNLOAD_STATE_RES");
        intent.putExtra("extra_content_id", id);
        intent.putExtra("extra_original_url", originalUrl);
        intent.putExtra("extra_download_state", canBeDownload);
        context.sendBroadcast(intent);
    }
}
