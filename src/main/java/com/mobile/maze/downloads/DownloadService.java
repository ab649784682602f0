package com.mobile.maze.downloads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Process;

import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.plugin.DownloadSystemFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the downloads of DownloadProvider. Every start scans the rows: a download that is ready gets
 * a DownloadThread, at most getMaxConcurrentDownloadsAllowed() at once, a removed one is
 * cancelled with its blocks, and the notifications are brought up to date. The service stays while
 * a download runs, waits or shows its completion; one waiting to retry sets an alarm that wakes it
 * through DownloadReceiver.
 */
public class DownloadService extends Service {

    /**
     * The downloads of the last scan by row id. Their fields follow the rows, which is how a
     * running DownloadThread learns of a pause or a cancel.
     */
    private final HashMap<Integer, DownloadInfo> mDownloads = new HashMap<Integer, DownloadInfo>();

    private UpdateThread mUpdateThread;
    private boolean mPendingUpdate;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (Downloads.ACTION_KILL_DOWNLOAD_PROCESS.equals(action)) {
            stopSelf();
            Process.killProcess(Process.myPid());
            return START_NOT_STICKY;
        }
        if (Downloads.ACTION_ENABLE_LOG.equals(action)) {
            com.mobile.maze.util.Log.setFilterLevel(android.util.Log.VERBOSE);
        }
        updateFromProvider();
        return START_STICKY;
    }

    /**
     * Asks for a scan. One thread scans at a time; a request that comes during a scan makes it scan
     * once more.
     */
    private void updateFromProvider() {
        synchronized (this) {
            mPendingUpdate = true;
            if (mUpdateThread == null) {
                mUpdateThread = new UpdateThread();
                mUpdateThread.start();
            }
        }
    }

    private class UpdateThread extends Thread {

        public UpdateThread() {
            super("Download Service");
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            boolean keepService = false;
            long wakeUp = Long.MAX_VALUE;
            for (;;) {
                synchronized (DownloadService.this) {
                    if (!mPendingUpdate) {
                        mUpdateThread = null;
                        if (wakeUp != Long.MAX_VALUE) {
                            scheduleAlarm(wakeUp);
                        }
                        if (!keepService) {
                            stopSelf();
                        }
                        return;
                    }
                    mPendingUpdate = false;
                }
                keepService = false;
                wakeUp = Long.MAX_VALUE;
                long now = System.currentTimeMillis();
                DownloadSystemFactory factory = DownloadSystemFactory.getInstance();
                int maxActive = factory.getMaxConcurrentDownloadsAllowed();
                int active = 0;
                for (DownloadInfo info : mDownloads.values()) {
                    if (info.mHasActiveThread) {
                        active++;
                    }
                }

                Set<Integer> idsNoLongerInDatabase = new HashSet<Integer>(mDownloads.keySet());
                Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null, null, null,
                        Downloads._ID);
                if (cursor == null) {
                    continue;
                }
                try {
                    while (cursor.moveToNext()) {
                        int id = getInt(cursor, Downloads._ID);
                        idsNoLongerInDatabase.remove(id);
                        DownloadInfo info = mDownloads.get(id);
                        boolean isNew = info == null;
                        if (isNew) {
                            info = newDownloadInfo(cursor);
                            mDownloads.put(id, info);
                        } else {
                            updateDownload(cursor, info, factory);
                        }

                        // A download read anew may have been running when the process ended;
                        // a known one is not restarted while marked running, its thread is
                        // still writing its end.
                        if (!info.mHasActiveThread && active < maxActive
                                && (isNew ? info.isReadyToStart(DownloadService.this, now)
                                        : info.isReadyToRestart(DownloadService.this, now))) {
                            startDownloadThread(info);
                            active++;
                        }
                        if (info.mHasActiveThread || info.hasCompletionNotification()) {
                            keepService = true;
                        } else if (!Downloads.isStatusCompleted(info.mStatus)) {
                            if (info.mStatus == Downloads.STATUS_RUNNING_PAUSED
                                    && info.mNumFailed > 0 && info.restartTime() > now) {
                                wakeUp = Math.min(wakeUp, info.restartTime());
                            } else {
                                keepService = true;
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }

                for (Integer id : idsNoLongerInDatabase) {
                    DownloadInfo info = mDownloads.remove(id);
                    // A running thread sees the cancel and stops.
                    if (info.mHasActiveThread) {
                        info.mStatus = Downloads.STATUS_CANCELED;
                    }
                    info.deleteBlockTableData(DownloadService.this);
                    factory.onCancelCertainNotification(info);
                }
                factory.onUpdateNotifications();
            }
        }
    }

    /**
     * Marks the download running, which its threads and blocks start from, and runs it.
     */
    private void startDownloadThread(DownloadInfo info) {
        if (Log.isVloggable()) {
            Log.v("start download thread, id: " + info.mId + ", uri: " + info.mUri);
        }
        if (info.mStatus != Downloads.STATUS_RUNNING) {
            info.mStatus = Downloads.STATUS_RUNNING;
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_STATUS, info.mStatus);
            getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, info.mId),
                    values, null, null);
        }
        info.mHasActiveThread = true;
        new DownloadThread(this, info).start();
    }

    private void scheduleAlarm(long wakeUp) {
        Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
        intent.setClass(this, DownloadReceiver.class);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, wakeUp,
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT));
    }

    private DownloadInfo newDownloadInfo(Cursor cursor) {
        int method = getInt(cursor, "method");
        DownloadInfo info = new DownloadInfo(getInt(cursor, Downloads._ID),
                getString(cursor, Downloads.COLUMN_URI),
                getInt(cursor, Downloads.COLUMN_NO_INTEGRITY) == 1,
                getString(cursor, Downloads.COLUMN_FILE_NAME_HINT),
                getString(cursor, Downloads._DATA),
                getString(cursor, Downloads.COLUMN_MIME_TYPE),
                getInt(cursor, Downloads.COLUMN_DESTINATION),
                getInt(cursor, Downloads.COLUMN_VISIBILITY),
                getInt(cursor, Downloads.COLUMN_CONTROL),
                getInt(cursor, Downloads.COLUMN_STATUS),
                getInt(cursor, "numfailed"),
                method & 0x0FFFFFFF, method >> 28,
                cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.COLUMN_LAST_MODIFICATION)),
                getString(cursor, Downloads.COLUMN_NOTIFICATION_PACKAGE),
                getString(cursor, Downloads.COLUMN_NOTIFICATION_CLASS),
                getString(cursor, Downloads.COLUMN_NOTIFICATION_EXTRAS),
                getString(cursor, Downloads.COLUMN_COOKIE_DATA),
                getString(cursor, Downloads.COLUMN_USER_AGENT),
                getString(cursor, Downloads.COLUMN_REFERER),
                getInt(cursor, Downloads.COLUMN_TOTAL_BYTES),
                getInt(cursor, Downloads.COLUMN_CURRENT_BYTES),
                null, false,
                getInt(cursor, Downloads.COLUMN_SUPPORT_BYTE_RANGE) == 1,
                getInt(cursor, Downloads.COLUMN_IS_PRIVATE_MODE) == 1,
                getString(cursor, Downloads.COLUMN_DOWNLOAD_DIR),
                getInt(cursor, Downloads.DOWNLOAD_NETWORK));
        info.setTitle(getString(cursor, Downloads.COLUMN_TITLE));
        info.setExtras(getString(cursor, Downloads.COLUMN_EXTRA1),
                getString(cursor, Downloads.COLUMN_EXTRA2),
                getString(cursor, Downloads.COLUMN_EXTRA3),
                getString(cursor, Downloads.COLUMN_EXTRA4),
                getString(cursor, Downloads.COLUMN_EXTRA5));
        return info;
    }

    /**
     * Brings a known download up to date with its row; one that has just completed is tracked.
     */
    private void updateDownload(Cursor cursor, DownloadInfo info, DownloadSystemFactory factory) {
        int oldStatus = info.mStatus;
        int method = getInt(cursor, "method");
        info.mUri = getString(cursor, Downloads.COLUMN_URI);
        info.mHint = getString(cursor, Downloads.COLUMN_FILE_NAME_HINT);
        info.mFileName = getString(cursor, Downloads._DATA);
        info.mMimeType = getString(cursor, Downloads.COLUMN_MIME_TYPE);
        info.mVisibility = getInt(cursor, Downloads.COLUMN_VISIBILITY);
        info.mControl = getInt(cursor, Downloads.COLUMN_CONTROL);
        info.mStatus = getInt(cursor, Downloads.COLUMN_STATUS);
        info.mNumFailed = getInt(cursor, "numfailed");
        info.mRetryAfter = method & 0x0FFFFFFF;
        info.mRedirectCount = method >> 28;
        info.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow(
                Downloads.COLUMN_LAST_MODIFICATION));
        info.mTotalBytes = getInt(cursor, Downloads.COLUMN_TOTAL_BYTES);
        info.mCurrentBytes = getInt(cursor, Downloads.COLUMN_CURRENT_BYTES);
        info.mSupportByteRange = getInt(cursor, Downloads.COLUMN_SUPPORT_BYTE_RANGE) == 1;
        info.mDownloadNetwork = getInt(cursor, Downloads.DOWNLOAD_NETWORK);
        info.setTitle(getString(cursor, Downloads.COLUMN_TITLE));
        if (!Downloads.isStatusCompleted(oldStatus) && Downloads.isStatusCompleted(info.mStatus)) {
            factory.trackDownloadInfo(new DownloadState(info), info);
        }
    }

    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
