/*
 * Fallback implementation that DownloadSystemFactory.getInstance() creates when nothing has been
 * registered. It passes each download URI through unchanged and allows downloads on every network.
 * Every notification, tracking, receiver and provider hook does nothing. Methods that return
 * objects return null, and numeric and boolean queries return 0 or false, so a caller using this
 * default gets no download directory, no authority and no filled Intent.
 */
package com.mobile.maze.plugin;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;

import com.mobile.maze.downloads.BlockInfo;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.DownloadNetworkInfo;
import com.mobile.maze.downloads.DownloadState;

import java.io.File;

public class DefaultDownloadSystemFactoryImpl extends DownloadSystemFactory {
    
    @Override
    public String onPreprocessUrl(DownloadInfo downloadInfo) {
        // No rewriting takes place: the URL used is the DownloadInfo's own mUri.
        return downloadInfo.mUri;
    }
    
    @Override
    public boolean canDownloadAtCurrentNetwork(DownloadNetworkInfo info) {
        // The network info is ignored, so under this default no network type blocks a download.
        return true;
    }
    
    @Override
    public void onUpdateNotifications() {
    }
    
    @Override
    public void onCancelCertainNotification(DownloadInfo download) {
    }
    
    @Override
    public void onNotifyCompleteByIntent(DownloadInfo downloadInfo) {
    }
    
    @Override
    public int getSectionDownloadSize(BlockInfo block) {
        // Returns the same fixed value for every block without reading the block argument.
        return 536870911;
    }
    
    @Override
    public void onReceiveInDownloadReceiver(Context context, Intent intent) {
    }
    
    @Override
    public void setConstraintsForExtraColumns(String[] extraColumns) {
    }
    
    @Override
    public void onPostprocessSuccessDownload(DownloadInfo downloadInfo) {
    }
    
    @Override
    public void onCreateDownloadProvider(ContentProvider provider) {
    }
    
    @Override
    public Intent putExtra(Context context, Intent i) {
        // Returns null, not the Intent passed in, so the caller's Intent is never handed back.
        return null;
    }
    
    @Override
    public void trackDownloadInfo(DownloadState downloadState, DownloadInfo downloadInfo) {
    }
    
    @Override
    public File getDownloadDir() {
        return null;
    }

    @Override
    public String getDownloadAuthority() {
        return null;
    }

    @Override
    public int getMaxConcurrentDownloadsAllowed() {
        // Returns 0 whatever the configuration is.
        return 0;
    }

    @Override
    public boolean isBackgroundDownloadEnabled() {
        return false;
    }

    @Override
    public void showResumDownloadAlert(Context context) {
    }

    @Override
    public boolean matchExtensionFromMimeType(String mediaType, boolean useDefaults) {
        return false;
    }
    
}
