/*
 * Runs one update-package job per intent on IntentService's worker thread. If a package matching
 * the expected MD5 is already stored, it is opened in the installer in visible mode and announced
 * by broadcast otherwise. Failing that, the package is downloaded, with an ongoing notification in
 * visible mode. It is then re-checked against the hash and announced on success.
 */
package com.mimeren.eshore.ctsdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.update.service.Download;
import com.mobile.maze.util.LogUtil;

/**
 * Gets the client update package. Extras: "url" of the package, "update_info" and "visibility"
 * (a notification shows while the package downloads, and a package already there is installed).
 * A finished download is announced by the CLIENT_UPDATE_DOWNLOADED broadcast with "update_info".
 */
public class CtsdkService extends IntentService {

    private static final String TAG = CtsdkService.class.getSimpleName();

    public static final String ACTION_CLIENT_UPDATE_DOWNLOADED =
            "com.mimeren.eshore.action.CLIENT_UPDATE_DOWNLOADED";

    private static final int NOTIFICATION_ID = 0x0c75d;

    public CtsdkService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        UpdateInfo info = intent.getParcelableExtra("update_info");
        boolean visibility = intent.getBooleanExtra("visibility", false);

        // A stored file whose MD5 differs from the offered package counts as absent, so it is
        // downloaded over rather than installed.
        if (Download.isUpdatePackageReady(this, info.getPackageHash())) {
            if (visibility) {
                install();
            } else {
                sendDownloaded(info);
            }
            return;
        }

        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The ongoing flag keeps the notification from being swiped away while the blocking
        // download runs; it is cancelled right after, whatever the outcome.
        if (visibility) {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .setContentText(info.getVersionName())
                    .setOngoing(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        }
        // Success needs both a completed transfer and a matching hash, so a truncated or different
        // file is not announced. Even in visible mode, a fresh download is only broadcast, not
        // installed.
        boolean done = Download.downloadUpdatePackage(this, url)
                && Download.isUpdatePackageReady(this, info.getPackageHash());
        if (visibility) {
            manager.cancel(NOTIFICATION_ID);
        }
        LogUtil.d(TAG, "onHandleIntent, download of " + url + " done: " + done);
        if (done) {
            sendDownloaded(info);
        }
    }

    private void sendDownloaded(UpdateInfo info) {
        Intent intent = new Intent(ACTION_CLIENT_UPDATE_DOWNLOADED);
        // Limiting the broadcast to this package keeps the UpdateInfo from reaching other apps'
        // receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("update_info", info);
        sendBroadcast(intent);
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(Download.getUpdatePackageFile(this)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
