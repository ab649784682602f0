/*
 * Process-wide plug-in point through which the host app customises the download engine: URL
 * preprocessing, network policy, notifications, storage directory, provider authority, concurrency
 * and tracking. One instance is held statically. register() sets it and also initialises
 * AppContext with the given Context, while getInstance() lazily falls back to
 * DefaultDownloadSystemFactoryImpl when nothing is registered. register() should run before the
 * first getInstance() call, because a caller that already holds the returned instance keeps it
 * after a later registration.
 */
package com.mobile.maze.plugin;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.BlockInfo;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.DownloadNetworkInfo;
import com.mobile.maze.downloads.DownloadState;

import java.io.File;

public abstract class DownloadSystemFactory {
    
    private static DownloadSystemFactory sInstance = null;
    
    public static void register(Context context, DownloadSystemFactory instance) {
        // A null instance is ignored entirely: AppContext is not initialised and the current
        // instance stays in place.
        if (null != instance) {
            AppContext.init(context);
            sInstance = instance;
        }
    }
    
    public static DownloadSystemFactory getInstance() {
        // Creates the default lazily; this path never calls AppContext.init, so AppContext is
        // initialised only through register().
        if (null == sInstance) {
            sInstance = new DefaultDownloadSystemFactoryImpl();
        }
        return sInstance;
    }
    
    public abstract int getSectionDownloadSize(BlockInfo block);
    public abstract boolean canDownloadAtCurrentNetwork(DownloadNetworkInfo info);
    public abstract void onCancelCertainNotification(DownloadInfo download);
    public abstract void onUpdateNotifications();
    public abstract void onPostprocessSuccessDownload(DownloadInfo downloadInfo);
    public abstract void onReceiveInDownloadReceiver(Context context, Intent intent);
    public abstract void onNotifyCompleteByIntent(DownloadInfo downloadInfo);
    public abstract void setConstraintsForExtraColumns(String[] extraColumns);
    public abstract void onCreateDownloadProvider(ContentProvider provider);
    public abstract Intent putExtra(Context context, Intent i);
    public abstract void trackDownloadInfo(DownloadState downloadState, DownloadInfo downloadInfo);
    public abstract File getDownloadDir();
    public abstract String getDownloadAuthority();
    public abstract int getMaxConcurrentDownloadsAllowed();
    public abstract boolean isBackgroundDownloadEnabled();
    public abstract void showResumDownloadAlert(Context context);
    public abstract boolean matchExtensionFromMimeType(String mediaType, boolean useDefaults);
    public abstract String onPreprocessUrl(DownloadInfo downloadInfo);
}
