/*
 * Handles a broadcast about one download row, named by the intent's data URI. It reads the row's
 * file path, MIME type, status, visibility and notification target through the content resolver.
 * Then it opens the file or starts the named activity, depending on the action. Whatever the
 * action, a completed download whose visibility still asks for a completion notification is
 * switched to plain visible, and its notification, keyed by the row id, is cancelled. openFile is
 * the only helper; when no viewer exists it logs a warning instead of failing.
 */
package com.downloader.plugin;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.util.Log;

import java.io.File;

/**
 * Acts on a download notification or list item, the intent's data being the download's row:
 * DOWNLOAD_OPEN opens the finished file (an APK in the installer), DOWNLOAD_LIST shows the screen the
 * download asked to notify, DOWNLOAD_HIDE is a dismissed notification. Each takes the completed
 * notification of a finished download away for good.
 */
public class DownloadActionReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // The projection order fixes the column indexes used below: 0 path, 1 MIME type, 2 status,
        // 3 visibility, 4 notification package, 5 notification class.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data",
                "mimetype", "status", "visibility", "notificationpackage", "notificationclass" },
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // No row for the URI means nothing to open or clear; the finally block still closes
            // the cursor.
            if (!cursor.moveToFirst()) {
                return;
            }
            if ("android.intent.action.DOWNLOAD_OPEN".equals(action)) {
                openFile(context, cursor.getString(0), cursor.getString(1));
            } else if ("android.intent.action.DOWNLOAD_LIST".equals(action)) {
                Intent listIntent = new Intent();
                // The target is the package and class stored on the row; NEW_TASK is needed
                // because the start comes from a receiver's context, not an activity.
                listIntent.setClassName(cursor.getString(4), cursor.getString(5));
                listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(listIntent);
            }
            // Runs after either action and also for DOWNLOAD_HIDE, which matches neither branch
            // above.
            if (Downloads.isStatusCompleted(cursor.getInt(2))
                    && cursor.getInt(3) == Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
                ContentValues values = new ContentValues();
                values.put(Downloads.COLUMN_VISIBILITY, Downloads.VISIBILITY_VISIBLE);
                // The row is rewritten before the cancel so it no longer carries the
                // NOTIFY_COMPLETED visibility that asked for this notification.
                context.getContentResolver().update(uri, values, null, null);
                // a tapped notification stays until taken away
                NotificationManager notifications = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the row id from the URI's last segment, cast to int; for
                // example, a URI ending in /42 cancels id 42.
                notifications.cancel((int) ContentUris.parseId(uri));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Views the file with its type; for an APK that is the installer.
     */
    private void openFile(Context context, String fileName, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path from the _data column becomes a file URI, and the MIME type read from the row
        // picks the viewer.
        intent.setDataAndType(Uri.fromFile(new File(fileName)), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity opens " + fileName + " of type " + mimeType);
        }
    }
}
