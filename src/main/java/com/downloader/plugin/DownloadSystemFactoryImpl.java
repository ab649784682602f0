/*
 * Supplies the download engine's hooks by overriding DefaultDownloadSystemFactoryImpl. Before
 * fetching, it resolves "javascript:" URLs. It fixes policy values: unlimited section size, two
 * concurrent downloads and no background downloading. Notification updates and cancels go to one
 * lazily created DownloadNotification. Completion is broadcast to the package that asked for the
 * download, receiver intents go to a new DownloadActionReceiver, and the provider authority is
 * found by scanning this package's declared providers.
 */
package com.downloader.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.BlockInfo;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.DownloadNetworkInfo;
import com.mobile.maze.downloads.DownloadProvider;
import com.mobile.maze.downloads.Helpers;
import com.mobile.maze.downloads.util.StorageHelper;
import com.mobile.maze.plugin.DefaultDownloadSystemFactoryImpl;
import com.mobile.maze.util.Log;

import java.io.File;

public class DownloadSystemFactoryImpl extends DefaultDownloadSystemFactoryImpl {

    private static final String TAG = DownloadSystemFactoryImpl.class.getSimpleName();

    private DownloadNotification mDownloadNotification;

    @Override
    public String onPreprocessUrl(DownloadInfo downloadInfo) {
        String resultUrl = "";
        if (downloadInfo.mUri.startsWith("javascript:")) {
            Log.i(TAG, "[DownloaderPluginService][processUrl] javaScript schemas , start to get real url ");
            resultUrl = GetRealUrlUtil.getInstance(AppContext.getInstance()).getRealUrlSync(downloadInfo.mUri);
            Log.i(TAG, "[DownloaderPluginService][processUrl] originUri is " + downloadInfo.mUri + " ,resultUrl is " + resultUrl);
        } else {
            resultUrl = downloadInfo.mUri;
        }
        return resultUrl;
    }

    @Override
    public int getSectionDownloadSize(BlockInfo blockInfo) {
        Log.i(TAG, "I getSectionDownloadSize");
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean canDownloadAtCurrentNetwork(DownloadNetworkInfo downloadNetworkInfo) {
        Log.i(TAG, "I canDownloadAtCurrentNetwork");
        return Helpers.canDownloadThroughThisNetWork(downloadNetworkInfo.getDownloadNetwork());
    }

    @Override
    public boolean isBackgroundDownloadEnabled() {
        return false;
    }

    @Override
    public void onUpdateNotifications() {
        Log.i(TAG, "I updateNotifications");
        getDownloadNotification().updateNotification();
        Log.i(TAG, "E updateNotifications");
    }

    @Override
    public void onCancelCertainNotification(DownloadInfo downloadInfo) {
        Log.i(TAG, "I cancelCertainNotification");
        getDownloadNotification().mNotificationMgr.cancel(downloadInfo.mId);
        Log.i(TAG, "E cancelCertainNotification");
    }

    @Override
    public void onNotifyCompleteByIntent(DownloadInfo downloadInfo) {
        MyDownloadInfo myDownloadInfo = new MyDownloadInfo(downloadInfo);
        Log.i(TAG, "I notifyCompleteByIntent");
        Intent intent = new Intent("android.intent.action.TUNNY_DOWNLOAD_COMPLETED");
        intent.putExtra("file", downloadInfo.mFileName);
        intent.putExtra("status", downloadInfo.mStatus);
        intent.putExtra("mimeType", downloadInfo.mMimeType);
        intent.putExtra("id", downloadInfo.mId);
        intent.putExtra("visibility", downloadInfo.mVisibility);
        intent.putExtra(DownloadPlugin.BROADCAST_INTENT_EXTRA_CONTENTID, myDownloadInfo.getContentId());
        intent.setPackage(downloadInfo.mPackage);
        if (downloadInfo.mExtras != null) {
            intent.putExtra("notificationextras", downloadInfo.mExtras);
        }
        AppContext.getInstance().sendBroadcast(intent);
        Log.i(TAG, "E notifyCompleteByIntent");

    }

    @Override
    public int getMaxConcurrentDownloadsAllowed() {
        return 2;
    }

    @Override
    public void setConstraintsForExtraColumns(String[] constraints) {
        constraints[0] = "NOT NULL UNIQUE";
    }

    @Override
    public void onReceiveInDownloadReceiver(Context context, Intent intent) {
        new DownloadActionReceiver().onReceive(context, intent);
    }

    @Override
    public String getDownloadAuthority() {
        Context context = AppContext.getInstance();
        ProviderInfo[] pi = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pf = null;
        try {
            pf = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pi = pf.providers;
        if (pi != null) {
            for (int j = 0; j < pi.length; j++) {
                ProviderInfo provider = pi[j];
                Class klass = null;
                try {
                    klass = Class.forName(provider.name);
                    if (klass.asSubclass(DownloadProvider.class) != null) {
                        return provider.authority;
                    }
                } catch (ClassNotFoundException e) {
                } catch (ClassCastException e) {
                }
            }
        }
        return null;
    }

    @Override
    public File getDownloadDir() {
        return StorageHelper.getDownloadDir();
    }

    /**
     * The instance is created once per factory and reused by both the update and cancel paths.
     */
    private DownloadNotification getDownloadNotification() {
        if (mDownloadNotification == null) {
            mDownloadNotification = new DownloadNotification(AppContext.getInstance());
        }
        return mDownloadNotification;
    }
}
