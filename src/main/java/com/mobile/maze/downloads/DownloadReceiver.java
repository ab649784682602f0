/*
 * Routes broadcasts to the download machinery. Boot, a connected connectivity change and the
 * wakeup action each start DownloadService. The restart action retries the download named by the
 * intent's data URI, and any other action is passed to DownloadSystemFactory. The service is
 * started on every such broadcast without checking whether it is already running, so repeated
 * broadcasts lead to repeated startService calls.
 */
package com.mobile.maze.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.plugin.DownloadSystemFactory;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * App-local action that is handled like a connectivity change.
     */
    public static final String LOCAL_CONNECTIVITY_ACTION = "com.mobile.maze.CONNECTIVITY_CHANGE";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (Log.isVloggable()) {
                Log.v( "Receiver onBoot");
            }
            context.startService(new Intent(context, DownloadService.class));
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(LOCAL_CONNECTIVITY_ACTION) ) {
            if (Log.isVloggable()) {
                Log.v("Receiver onConnectivity");
            }
            // Only a connected NetworkInfo extra starts the service; Helpers.isNetworkAvailable is
            // consulted only to build the log message, so a mismatch between the broadcast and the
            // actual state is logged but does not change the outcome.
            NetworkInfo info =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                if (Log.isIloggable()) {
                    if ( Helpers.isNetworkAvailable( context ) ) {
                        Log.i("Broadcast: Network Up");
                    } else {
                        Log.i( "Broadcast: Network Up, Actually Down");
                    }
                }
                context.startService(new Intent(context, DownloadService.class));
            } else if ( Log.isIloggable()){
                if ( Helpers.isNetworkAvailable(context) ) {
                    Log.i( "Broadcast: Network Down, Actually Up" );
                } else {
                    Log.i( "Broadcast: Network Down" );
                }
            }
        } else if (action.equals("android.intent.action.DOWNLOAD_WAKEUP")) {
            if (Log.isVloggable()) {
                Log.v("Receiver retry");
            }
            context.startService(new Intent(context, DownloadService.class));
        } else if (action.equals("android.intent.action.DOWNLOAD_RESTART")) {
            // Unlike the other branches, this one does not start the service here; it only asks
            // Downloads to retry the row, passing 1.
            Downloads.retryDownload(context.getContentResolver(), intent.getData(), 1);
        } else {
            DownloadSystemFactory.getInstance().onReceiveInDownloadReceiver(context, intent); 
        }
    }

}
