/*
 * Exposes the download plugin interface as a bound Android service, handing clients a binder
 * object whose methods run in this process. onCreate creates the binder and onBind returns it.
 * onRebind recreates it only if the reference was dropped, and onDestroy releases it. Through the
 * binder, clients can resolve "javascript:" URLs to real URLs, check whether the current network
 * is allowed, update or cancel download notifications, broadcast a completion intent to the owning
 * package and get a section size.
 */
package com.downloader.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.BlockInfo;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.DownloadNetworkInfo;
import com.mobile.maze.downloads.Helpers;
import com.mobile.maze.plugin.IDownloaderPluginService;
import com.mobile.maze.util.Log;

public class DownloaderPluginService extends Service {

    private static final String TAG = DownloaderPluginService.class.getSimpleName();
    /**
     * Set by initBinder and cleared by destroyBinder; onBind returns whatever it holds at that
     * moment.
     */
    private DownloadPluginBinder mBinder = null;

    /**
     * Static nested class, so the binder keeps no reference to the service instance; calls from
     * another process arrive on binder threads.
     */
    private static class DownloadPluginBinder extends IDownloaderPluginService.Stub {
        /**
         * Created by getDownloadNotification on first use and kept for the binder's lifetime.
         */
        private DownloadNotification mDownloadNotification;

        @Override
        public String processUrl(DownloadInfo downloadInfo) throws RemoteException {
            String originUrl = downloadInfo.mUri;
            String resultUrl = originUrl;
            // Only "javascript:" URLs are resolved; any other URL is returned unchanged. The
            // resolving call is synchronous, so the caller waits for it.
            if (originUrl.startsWith("javascript:")) {
                Log.i(TAG,
                        "[DownloaderPluginService][processUrl] javaScript schemas , start to get real url ");
                resultUrl = GetRealUrlUtil.getInstance(AppContext.getInstance())
                        .getRealUrlSync(originUrl);
                Log.i(TAG, "[DownloaderPluginService][processUrl] originUri is " + originUrl
                        + " ,resultUrl is " + resultUrl);
            }

            return resultUrl;
        }

        @Override
        public boolean canDownloadAtCurrentNetwork(DownloadNetworkInfo downloadNetworkInfo)
                throws RemoteException {
            // 是否为被允许的网络I
            Log.i(TAG, "I canDownloadAtCurrentNetwork");
            // The answer comes entirely from Helpers for the network type carried in the argument.
            if (Helpers.canDownloadThroughThisNetWork(downloadNetworkInfo.getDownloadNetwork())) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void updateNotifications() throws RemoteException {
            Log.i(TAG, "I updateNotifications");
            getDownloadNotification().updateNotification();
            Log.i(TAG, "E updateNotifications");
        }

        @Override
        public void cancelCertainNotification(DownloadInfo downloadInfo) throws RemoteException {
            // Remove special download info
            Log.i(TAG, "I cancelCertainNotification");
            // The notification id is the download's mId, so this cancels only the notification
            // posted under that id.
            getDownloadNotification().mNotificationMgr.cancel(downloadInfo.mId);
            Log.i(TAG, "E cancelCertainNotification");
        }

        @Override
        public void notifyCompleteByIntent(DownloadInfo downloadInfo) throws RemoteException {
            // Wrapped only to read the content id, which is sent as the "contentId" extra.
            MyDownloadInfo myDownloadInfo = new MyDownloadInfo(downloadInfo);
            Log.i(TAG, "I notifyCompleteByIntent");
            Intent intent = new Intent("android.intent.action.TUNNY_DOWNLOAD_COMPLETED");
            intent.putExtra("file", downloadInfo.mFileName);
            intent.putExtra("status", downloadInfo.mStatus);
            intent.putExtra("mimeType", downloadInfo.mMimeType);
            intent.putExtra("id", downloadInfo.mId);
            intent.putExtra("visibility", downloadInfo.mVisibility);
            intent.putExtra("contentId", myDownloadInfo.getContentId());
            // Restricting the intent to the download's package means only that app receives the
            // completion broadcast.
            intent.setPackage(downloadInfo.mPackage);
            // The extras bundle is added only when present, so receivers must handle its absence.
            if (downloadInfo.mExtras != null) {
                intent.putExtra("notificationextras", downloadInfo.mExtras);
            }
            AppContext.getInstance().sendBroadcast(intent);
            Log.i(TAG, "E notifyCompleteByIntent");
        }

        @Override
        public int getSectionDownloadSize(BlockInfo blockInfo) throws RemoteException {
            // Get certain section download number
            Log.i(TAG, "I getSectionDownloadSize");
            // Returns Integer.MAX_VALUE whatever block is passed; the argument is not read.
            return Integer.MAX_VALUE;
        }

        private DownloadNotification getDownloadNotification() {
            if (mDownloadNotification == null) {
                mDownloadNotification = new DownloadNotification(AppContext.getInstance());
            }
            return mDownloadNotification;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[DownloaderPluginService][onBind]");
        // Non-null after onCreate, which Android runs before any onBind.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[DownloaderPluginService][onCreate]");
        initBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i(TAG, "[DownloaderPluginService][onRebind]");
        // Reuses the existing binder if it is still held; a new one is made only after
        // destroyBinder cleared it.
        initBinder();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[DownloaderPluginService][onDestroy]");
        destroyBinder();
        super.onDestroy();
    }

    private DownloadPluginBinder initBinder() {
        if (mBinder == null) {
            mBinder = new DownloadPluginBinder();
        }

        return mBinder;
    }

    private void destroyBinder() {
        if (mBinder != null) {
            mBinder = null;
        }
    }
}
