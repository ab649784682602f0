/*
 * Posts status-bar notifications for the rows of the downloads content provider.
 * updateNotification first turns every running row into a NotificationItem and then into an
 * ongoing progress notification built from a RemoteViews layout. It then posts a plain
 * notification for each finished row that is marked visible. Both passes use the row _id as the
 * notification id, so each download keeps one slot, and the completed notification replaces the
 * ongoing one once the row leaves the running range. The layout is chosen by SDK level and isMiui.
 * The oldest layout takes its colours and sizes from DefaultNotificationHelper.
 */
package com.downloader.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.mobile.maze.downloads.DownloadReceiver;
import com.mobile.maze.downloads.Downloads;

import java.util.ArrayList;
import java.util.List;

class DownloadNotification {
    Context mContext;
    /**
     * This field is public because DownloadSystemFactoryImpl cancels notifications through it by
     * id.
     */
    public NotificationManager mNotificationMgr;

    static final String LOGTAG = "DownloadNotification";

    /**
     * This selects rows with status 100 to 199 whose visibility is null, 0 or 1.
     */
    static final String WHERE_RUNNING =
        "(status >= '100') AND (status <= '199') AND (visibility IS NULL OR visibility == '0' OR visibility == '1')";
    /**
     * Only visibility exactly 1 qualifies here, so a row with visibility 0 or null gets an ongoing
     * notification while it runs but none after it finishes.
     */
    static final String WHERE_COMPLETED =
        "status >= '200' AND visibility == '1'";

    /** This list holds the most recently created notifications. */
    List<NotificationItem> mNotificationList;

    DownloadNotification(Context ctx) {
        mContext = ctx;
        mNotificationMgr =
            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationList = new ArrayList<NotificationItem>();
    }

    /**
     * Update the notification ui.
     */
    public void updateNotification() {
        // The completed pass runs second. Because it posts under the same _id, it overwrites a
        // finished download's ongoing notification.
        updateActiveNotification();
        updateCompletedNotification();
    }

    /**
     * Updates the active notifications.
     */
    private void updateActiveNotification() {
        // The method stops only when the query returns null. An empty result still returns true
        // but posts nothing, and any earlier ongoing notifications are left as they are.
        if (!buildNotificationItems()) {
            return;
        }

        for (NotificationItem item : mNotificationList) {
            Notification n = new Notification();
            // The ongoing flag keeps the progress notification from being cleared by the user.
            n.flags |= Notification.FLAG_ONGOING_EVENT;

            RemoteViews expandedView = createNotificationView();
            expandedView.setTextViewText(R.id.title, item.mTitle);
            // The bar turns indeterminate only when the total is exactly -1. Otherwise progress is
            // mTotalCurrent out of mTotalTotal.
            expandedView.setProgressBar(R.id.progress_bar, item.mTotalTotal,
                    item.mTotalCurrent, item.mTotalTotal == -1);

            StringBuilder progressText = new StringBuilder();
            progressText.append(Formatter.formatFileSize(mContext, item.mTotalCurrent));
            // The "/total" part is added only for a positive total, so a zero or -1 total shows
            // just the bytes received so far.
            if (item.mTotalTotal > 0) {
                progressText.append("/");
                progressText.append(Formatter.formatFileSize(mContext, item.mTotalTotal));
            }
            expandedView.setTextViewText(R.id.progress_text, progressText.toString());

            CharSequence uiText = null;
            // A control value of 1 is shown as paused, with the done icon instead of the download
            // icon.
            if (item.control == 1) {
                n.icon = android.R.drawable.stat_sys_download_done;
                uiText = mContext.getText(R.string.download_paused);
            } else {
                n.icon = android.R.drawable.stat_sys_download;
                // these statuses are shown as waiting instead of a speed
                if (item.status == 190) {
                    uiText = mContext.getText(R.string.download_waiting);
                } else if (item.status == 191) {
                    uiText = mContext.getText(R.string.download_waiting);
                } else if (item.status == 193) {
                    uiText = mContext.getText(R.string.download_waiting);
                } else {
                    // mSpeed is formatted as a file size with "/s" appended.
                    uiText =
                        (Formatter.formatFileSize(mContext, item.mSpeed) + "/s");
                }
            }
            expandedView.setTextViewText(R.id.status_text, uiText);
            expandedView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
            // This extra background is applied only on SDK levels below 15 where isMiui is true.
            if (Build.VERSION.SDK_INT < 15 && isMiui()) {
                expandedView.setInt(R.id.appIcon, "setBackgroundResource", android.R.drawable.btn_default_small);
            }

            n.contentView = expandedView;

            Intent intent = new Intent("android.intent.action.DOWNLOAD_LIST");
            intent.setClass(mContext, DownloadReceiver.class);
            // The row URI makes each intent distinct, so PendingIntent.getBroadcast returns a
            // separate pending intent per download even though the request code and flags are
            // always 0.
            intent.setData(Uri.parse(Downloads.CONTENT_URI + "/" + item.mId));
            n.contentIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

            n.when = 0;

            // The row _id, narrowed to int, is the notification id; cancelling with the same id
            // removes this notification.
            mNotificationMgr.notify(item.mId, n);
        }
    }

    private boolean buildNotificationItems() {
        // The getters below read by position, so the projection order (title at index 8, control
        // at 7, and so on) must not change without updating them.
        Cursor c = mContext.getContentResolver().query(Downloads.CONTENT_URI,
                new String[] { "_id", "hint", "description",
                        "current_bytes", "total_bytes",
                        "status", "speed", "control",
                        "title" },
                WHERE_RUNNING, null, "_id");
        if (c == null) {
            return false;
        }

        // The list holds only the rows of the latest query, because it is rebuilt on every pass.
        mNotificationList.clear();
        try {
            if (c != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    String title = c.getString(8);
                    if (TextUtils.isEmpty(title)) {
                        title =
                            mContext.getResources().getString(R.string.download_unknown_title);
                    }

                    NotificationItem item = new NotificationItem();
                    item.mId = (int) c.getLong(0);
                    item.mTitle = title;
                    item.mDescription = c.getString(2);
                    // Byte counts are read with getInt, so they must fit in an int.
                    item.mTotalCurrent = c.getInt(3);
                    item.mTotalTotal = c.getInt(4);
                    item.status = c.getInt(5);
                    item.mSpeed = c.getInt(6);
                    item.control = c.getInt(7);
                    mNotificationList.add(item);
                    c.moveToNext();
                }
            }
        } finally {
            // Any error from close is ignored so that it cannot replace an exception thrown by the
            // loop.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Holds one running row's values, copied out of the cursor so the cursor can be closed before
     * notifications are built.
     */
    static class NotificationItem {
        int mId; // This first db _id for the download for the app
        int control;
        String mTitle;
        String mDescription;
        int mTotalCurrent = 0;
        int mTotalTotal = 0;
        int status = 0;
        long mSpeed = 0;
    }

    /**
     * For example, SDK 16 without isMiui gets the newest layout, SDK 16 with isMiui gets the
     * middle one, and SDK 8 gets the oldest layout with helper colours.
     */
    private RemoteViews createNotificationView() {
        RemoteViews expandedView = null;
        if (Build.VERSION.SDK_INT >= 15 && !isMiui()) {
            expandedView = new RemoteViews(mContext.getPackageName(),
                    R.layout.status_bar_ongoing_event_progress_bar_ics403);
        } else if (Build.VERSION.SDK_INT >= 9) {
            expandedView = new RemoteViews(mContext.getPackageName(),
                    R.layout.status_bar_ongoing_event_progress_bar);
        } else {
            expandedView = new RemoteViews(mContext.getPackageName(),
                    R.layout.status_bar_ongoing_event_progress_bar_belowgingerbread);
            DefaultNotificationHelper notificationHelper = DefaultNotificationHelper
                    .getInstance();
            expandedView.setTextColor(R.id.title,
                    notificationHelper.getTitleColor());
            expandedView.setTextColor(R.id.progress_text,
                    notificationHelper.getTextColor());
            expandedView.setTextColor(R.id.status_text,
                    notificationHelper.getTextColor());
            // A size of 0 means the helper could not measure one, so the layout's own text size is
            // kept.
            if (notificationHelper.getTitleSize() != 0)
                expandedView.setFloat(R.id.title, "setTextSize",
                        notificationHelper.getTitleSize());
            if (notificationHelper.getTextSize() != 0) {
                expandedView.setFloat(R.id.progress_text, "setTextSize",
                        notificationHelper.getTextSize());
                expandedView.setFloat(R.id.status_text, "setTextSize",
                        notificationHelper.getTextSize());
            }

        }
        return expandedView;
    }

    /**
     * Updates the completed notifications.
     */
    private synchronized void updateCompletedNotification() {
        // Collect the set of visibleNotifications downloads from the database
        Cursor cursor = mContext.getContentResolver().query(Downloads.CONTENT_URI,
                new String[] {
                        "_id",
                        "hint", "description",
                        "notificationpackage", "notificationclass",
                        "current_bytes", "total_bytes",
                        "status", "lastmod",
                        "destination", "title" },
                WHERE_COMPLETED, null, "_id");
        if (cursor == null) {
            return;
        }

        if (cursor == null) {
            return;
        }

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Notification n = new Notification();
                n.icon = android.R.drawable.stat_sys_download_done;

                long id = cursor.getLong(0);

                String title = cursor.getString(10);
                if (TextUtils.isEmpty(title)) {
                    title = mContext.getResources().getString(R.string.download_unknown_title);
                }

                Uri contentUri = Uri.parse(Downloads.CONTENT_URI + "/" + id);
                String caption;
                Intent intent;
                // A failed download opens the list. A successful one opens the file only when the
                // destination is 0, and the list otherwise.
                if (Downloads.isStatusError(cursor.getInt(7))) {
                    caption = mContext.getResources().getString(R.string.notification_download_failed);
                    intent = new Intent("android.intent.action.DOWNLOAD_LIST");
                } else {
                    caption = mContext.getResources().getString(R.string.notification_download_complete);
                    if (cursor.getInt(9) == 0) {
                        intent = new Intent("android.intent.action.DOWNLOAD_OPEN");
                    } else {
                        intent = new Intent("android.intent.action.DOWNLOAD_LIST");
                    }
                }
                intent.setClass(mContext, DownloadReceiver.class);
                intent.setData(contentUri);
                n.setLatestEventInfo(mContext, title, caption,
                                     PendingIntent.getBroadcast(mContext, 0, intent, 0));

                // The delete intent sends DOWNLOAD_HIDE for the same row when the user dismisses
                // the notification.
                intent = new Intent("android.intent.action.DOWNLOAD_HIDE");
                intent.setClass(mContext, DownloadReceiver.class);
                intent.setData(contentUri);
                n.deleteIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

                // The notification timestamp is the row's lastmod value.
                n.when = cursor.getLong(8);

                mNotificationMgr.notify(cursor.getInt(0), n);

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private String getDownloadingText(long totalBytes, long currentBytes) {
        if (totalBytes <= 0) {
            return "";
        }
        long progress = currentBytes * 100 / totalBytes;
        StringBuilder sb = new StringBuilder();
        sb.append(progress);
        sb.append('%');
        return sb.toString();
    }

    private boolean isMiui() {
        // This is a case-sensitive substring check on the build fingerprint for either of two
        // markers.
        String fingerprint = Build.FINGERPRINT;
        return (fingerprint.contains("MIUI") || fingerprint.contains("Xiaomi"));
    }

}
