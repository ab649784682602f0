/*
 * Background worker that, for each incoming intent, checks whether the com.solletia.player package
 * is installed and PlayUtils reports it can handle BDHD schemas. If both checks pass it only logs.
 * Otherwise it queues a download of Constants.KUAIBO_DOWNLOAD_INFO through the MyDownloadManager
 * singleton. A separate static helper reads the enable_qvod_plugin boolean resource.
 */
package com.mobile.maze.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.mobile.maze.util.LogUtil;
import com.mobile.maze.Constants;
import com.mobile.maze.R;
import com.mobile.maze.manager.MyDownloadManager;
import com.solletia.player.utils.AppUtils;
import com.mobile.maze.util.PlayUtils;

public class QvodDownloadService extends IntentService {
    private static final String TAG = QvodDownloadService.class.getSimpleName();
    public static final long DELAY_TIME = 2000;
    public QvodDownloadService() {
        super(TAG);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.i(TAG, "I QvodDownloadService , onHandleIntent");
        if ((AppUtils.isPackageInstalled(this,
                "com.solletia.player")) && PlayUtils.canProcessBDHDSchemas(this)) {
            LogUtil.i(TAG, "I QvodDownloadService , onHandleIntent # has kuaibo return");

        } else {
            LogUtil.i(TAG, "I QvodDownloadService , onHandleIntent # has no kuaibo ,start download");
            MyDownloadManager.DownloadParameters mediaDownloadParams = new MyDownloadManager.DownloadParameters(Constants.KUAIBO_DOWNLOAD_INFO);
            mediaDownloadParams.downloadNetWork = 1;
            mediaDownloadParams.downloadVisibility = 2;
            MyDownloadManager.getInstance(this).doDownload(mediaDownloadParams);
        }
    }


    /**
     * Returns false when getResources() yields null, otherwise the resource's value.
     */
    public static boolean isQvodPluginEnabled(Context context) {
        boolean isQvodPluginEnabled = false;
        Resources resources = context.getResources();
        if (resources != null) {
            isQvodPluginEnabled = resources.getBoolean(R.bool.enable_qvod_plugin);
        }
        return isQvodPluginEnabled;
    }
}
