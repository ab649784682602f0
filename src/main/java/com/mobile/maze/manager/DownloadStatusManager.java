/*
 * Mirrors the download provider's table in memory and tells registered listeners when it changes.
 * One cursor over Downloads.CONTENT_URI is opened on the first refresh, and the content and
 * data-set observers on it call onContentChanged, which posts MSG_REFRESH to a main-looper handler
 * at most once per second. Each refresh starts a worker thread that requeries the cursor, turns
 * each row into a DownloadInfoWrapper and posts the new list back as MSG_UPDATE. The handler then
 * swaps the list in, rebuilds the content-id map and calls each live listener. The query methods
 * read the cached list or map, except getDownloadInfoFromDbByContentId, which queries the database
 * directly.
 */
package com.mobile.maze.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.downloader.plugin.MyDownloadInfo;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.util.SystemInfoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadStatusManager {
    /**
     * Called on the main thread after each refreshed list has been swapped in.
     */
    public interface IDownloadStatusListener {
        public void onDownloadChange();
    }

    private static final int MSG_REFRESH = 1;
    private static final int MSG_UPDATE = 2;
    /**
     * Minimum gap in milliseconds between the starts of two refreshes.
     */
    private static final int MIN_REFRESH_INTERVAL = 1000;

    private static final String TAG = DownloadStatusManager.class.getSimpleName();
    /**
     * Column order does not matter for parsing, because DownloadInfoWrapper looks up each index by
     * name.
     */
    private static final String[] PROJECTION = {
            "_data",
            "mimetype",
            "status",
            "total_bytes",
            "current_bytes",
            "support_byte_range",
            "control",
            "extra1",
            "network",
            "visibility"};

    /**
     * Keyed by content id (the extra1 column) and rebuilt from mDownloadStatusList after each
     * update.
     */
    private HashMap<String, MyDownloadInfo> mDownloadStatusMap = new HashMap<String, MyDownloadInfo>();
    private ArrayList<MyDownloadInfo> mDownloadStatusList = new ArrayList<MyDownloadInfo>();
    private ChangeObserver mChangeObserver;
    private DataSetObserver mDataSetObserver;
    private Cursor mDownloadCursor;

    /**
     * Weak references let listeners be garbage-collected without unregistering; cleared references
     * are dropped during notification or removal.
     */
    private ArrayList<WeakReference<IDownloadStatusListener>> mDownloadListeners = new ArrayList<WeakReference<IDownloadStatusListener>>();
    private Context mContext;
    private volatile boolean mHasOngoingDownload;
    private long mLastRefreshTime = 0;
    private MyHandler mHandler;

    private static volatile DownloadStatusManager mInstance = null;

    private boolean mHasInitialized = false;

    private DownloadStatusManager(Context context) {
        mChangeObserver = new ChangeObserver();
        mDataSetObserver = new MyDataSetObserver();
        mHandler = new MyHandler();
        mContext = context.getApplicationContext();
        // The first refresh is queued at construction, so the cursor is opened and the list filled
        // soon after getInstance first runs.
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Builds a MyDownloadInfo from the current cursor row, filling only the projected columns and
     * passing zero, false or empty strings for the rest.
     */
    static private class DownloadInfoWrapper extends MyDownloadInfo {
        /**
         * Column indices are static and shared by every instance, so init must have run on a
         * cursor with the same projection before any constructor call.
         */
        private static int sIndexFileName;
        private static int sIndexMimeType;
        private static int sIndexStatus;
        private static int sIndexTotalBytes;
        private static int sIndexCurrentBytes;
        private static int sIndexSupportByRange;
        private static int sIndexControl;
        private static int sIndexContentId;
        private static int sIndexDownloadNetwork;
        private static int sDownloadVisibility;

        private static void init(Cursor cursor) {
            sIndexFileName = cursor.getColumnIndexOrThrow("_data");
            sIndexMimeType = cursor.getColumnIndexOrThrow("mimetype");
            sIndexStatus = cursor.getColumnIndexOrThrow("status");
            sIndexTotalBytes = cursor.getColumnIndexOrThrow("total_bytes");
            sIndexCurrentBytes = cursor.getColumnIndexOrThrow("current_bytes");
            sIndexSupportByRange = cursor
                    .getColumnIndexOrThrow("support_byte_range");
            sIndexControl = cursor.getColumnIndexOrThrow("control");
            sIndexContentId = cursor.getColumnIndexOrThrow("extra1");
            sIndexDownloadNetwork = cursor.getColumnIndexOrThrow("network");
            sDownloadVisibility = cursor.getColumnIndexOrThrow("visibility");
        }

        public DownloadInfoWrapper(Cursor cursor) {
            // support_byte_range is stored as an integer, and only the value 1 counts as true.
            this(cursor.getString(sIndexFileName), cursor.getString(sIndexMimeType),
                    cursor.getInt(sIndexControl), cursor.getInt(sIndexStatus),
                    cursor.getInt(sIndexTotalBytes), cursor.getInt(sIndexCurrentBytes),
                    cursor.getInt(sIndexSupportByRange) == 1, cursor.getString(sIndexContentId),
                    cursor.getInt(sIndexDownloadNetwork), cursor.getInt(sDownloadVisibility));
        }

        private DownloadInfoWrapper(String fileName, String mimetype, int control, int status,
                int totalBytes, int currentByte, boolean supportByteRange, String contentId,
                int downloadNetWork, int visibility) {
            super(0, "", false, "", fileName, mimetype, 0,
                    visibility, control, status, 0, 0, 0, 0, "", "", "", "", "", "", totalBytes,
                    currentByte, "", false, supportByteRange, false,
                    downloadNetWork);
            // The content id comes from the extra1 column.
            setContentId(contentId);
        }
    }

    public boolean hasOngoingDownload() {
        return mHasOngoingDownload;
    }

    public String getFilePathByContentId(String contentId) {
        MyDownloadInfo info = findDownloadInfoByContentId(contentId);
        if (info != null) {
            return info.mFileName;
        }

        return "";
    }

    public DownloadInfo getDownloadInfoByContentId(String contentId) {
        return mDownloadStatusMap.get(contentId);
    }

    /**
     * fetch record from db
     */
    public DownloadInfo getDownloadInfoFromDbByContentId(String contentId) {
        DownloadInfo result = null;
        // Matches rows whose extra1 column equals the content id; only the first match is
        // returned, and the cursor is closed in every case.
        String selection = "extra1" + "=?";
        String[] selectionArgs = {
            contentId
        };
        Cursor cursor = mContext.getContentResolver().query(
                Downloads.CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs, 
                null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Resets the shared column indices from this cursor; it uses the same PROJECTION,
                // so the indices stay valid for the main cursor too.
                DownloadInfoWrapper.init(cursor);
                result = new DownloadInfoWrapper(cursor);
                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 0 not downloaded, 1 downloading, 2 paused, 3 finished, 4 failed
     */
    public int getDownloadStatusByContentId(String contentId) {
        int state = 0;
        DownloadInfo info = findDownloadInfoByContentId(contentId);
        if (info == null) {
            return 0;
        }

        int control = info.mControl;
        int status = info.mStatus;
        // A control value of 1 counts as paused and takes precedence over the status, so a paused
        // row whose status is an error still reports 2.
        if (control == 1) {
            state = 2;
        } else if (isStatusSuccess(status)) {
            state = 3;
        } else if (isStatusError(status)) {
            state = 4;
        } else {
            state = 1;
        }

        return state;
    }

    /**
     * get space that is still needed for all ongoing downloads with a known
     * size, except the one with the given content id
     */
    public long getSpaceForOngoingDownload(String exceptContentId) {
        long spaceNeeded = 0;
        synchronized (mDownloadStatusList) {
            Iterator<MyDownloadInfo> ir = mDownloadStatusList.iterator();
            while (ir.hasNext()) {
                MyDownloadInfo info = ir.next();
                // Only unfinished rows with a known size count. For example, a row at 400 of 1000
                // bytes and another at 0 of 500 bytes need 600 + 500 = 1100 bytes.
                if (!DownloadStatusManager.isStatusCompleted(info.mStatus) && info.mTotalBytes > 0) {
                    if (!info.getContentId().equals(exceptContentId)) {
                        spaceNeeded += info.mTotalBytes - info.mCurrentBytes;
                    }
                }
            }
        }
        return spaceNeeded;
    }

    /**
     * if the file is not yet started downloading, progress will be zero
     */
    public int getProgressByContentId(String contentId) {
        DownloadInfo info = findDownloadInfoByContentId(contentId);
        if (info == null || info.mTotalBytes <= 0) {
            return 0;
        } else {
            // The 100L makes the multiplication long, so current byte counts above about 21
            // million do not overflow int; for example, 250 of 1000 bytes gives 25.
            return (int) (info.mCurrentBytes * 100L / info.mTotalBytes);
        }
    }

    /**
     * Scans the list rather than the map, so when content ids are duplicated this returns the
     * first such row while the map holds the last.
     */
    private MyDownloadInfo findDownloadInfoByContentId(String contentId) {
        synchronized (mDownloadStatusList) {
            // An empty or null content id never matches.
            if (TextUtils.isEmpty(contentId) || mDownloadStatusList == null) {
                return null;
            }

            MyDownloadInfo info = null;
            int nLen = mDownloadStatusList.size();
            for (int i = 0; i < nLen; i++) {
                info = mDownloadStatusList.get(i);
                if (info != null && contentId.equals(info.getContentId())) {
                    return info;
                }
            }
        }
        return null;
    }

    public static DownloadStatusManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadStatusManager.class) {
                if (mInstance == null) {
                    // Built from the application-wide context held by AppContext, not from a
                    // caller's context.
                    mInstance = new DownloadStatusManager(AppContext.getInstance());
                }
            }
        }

        return mInstance;
    }

    private void fetchStatusList(ArrayList<MyDownloadInfo> result, String version) {
        result.clear();

        boolean hasOngoingDownload = false;
        try {
            // Position -1 puts the cursor before the first row, so after each requery the loop
            // visits every row.
            mDownloadCursor.moveToPosition(-1);
            while (mDownloadCursor.moveToNext()) {
                MyDownloadInfo item = new DownloadInfoWrapper(mDownloadCursor);
                result.add(item);
                int downloadStatus = item.mStatus;
                if (!hasOngoingDownload && !Downloads.isStatusCompleted(downloadStatus)) {
                    hasOngoingDownload = true;
                }
            }

            // Set only when every row was read; an exception leaves the previous flag in place
            // along with a partial result list.
            mHasOngoingDownload = hasOngoingDownload;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshStatusMap() {
        if (mDownloadStatusList != null) {
            mDownloadStatusMap.clear();
            for (int i = 0; i < mDownloadStatusList.size(); i++) {
                // A later row with the same content id replaces an earlier one.
                mDownloadStatusMap.put(mDownloadStatusList.get(i).getContentId(),
                        mDownloadStatusList.get(i));
            }
        }
    }

    public void addDownloadListener(IDownloadStatusListener listener) {
        mDownloadListeners.add(new WeakReference<IDownloadStatusListener>(listener));
    }

    public void removeDownloadListener(IDownloadStatusListener listener) {
        Iterator<WeakReference<IDownloadStatusListener>> ir = mDownloadListeners.iterator();
        while (ir.hasNext()) {
            WeakReference<IDownloadStatusListener> ref = ir.next();
            IDownloadStatusListener l = ref.get();
            // Compares listeners by identity and also prunes references whose listener has been
            // collected.
            if (l == null || l == listener) {
                ir.remove();
            }
        }
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // onChange runs on the main thread, the same thread as the handler that schedules
            // refreshes.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this process itself also trigger a refresh.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private void onContentChanged() {
        long nCurrentTime = System.currentTimeMillis();
        // Throttles refreshes. If the last one began 300 ms ago, any pending refresh is replaced
        // by one delayed 1000 - 300 = 700 ms, so a burst of changes yields one refresh per second.
        if (nCurrentTime - mLastRefreshTime >= MIN_REFRESH_INTERVAL) {
            mHandler.sendEmptyMessage(MSG_REFRESH);
        } else {
            mHandler.removeMessages(MSG_REFRESH);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH, MIN_REFRESH_INTERVAL - nCurrentTime
                    + mLastRefreshTime);

        }
    }

    private class MyDataSetObserver extends DataSetObserver {
        /**
         * Left empty because every requery fires onChanged; reacting here would schedule a new
         * refresh after each one.
         */
        public void onChanged() {
        }

        public void onInvalidated() {
            onContentChanged();
        }
    }

    public static boolean isStatusCompleted(int status) {
        return Downloads.isStatusCompleted(status);
    }

    public static boolean isStatusSuccess(int status) {
        return Downloads.isStatusSuccess(status);
    }

    public static boolean isStatusSuspended(int status) {
        return Downloads.isStatusSuspended(status);
    }

    public static boolean isStatusError(int status) {
        return Downloads.isStatusError(status);
    }

    public static boolean isStatusDuringDownloading(int status) {
        return !isStatusCompleted(status);
    }

    private class MyHandler extends Handler {
        private MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH:
                // Recorded when the worker is started; onContentChanged measures its one-second
                // gap from this time.
                mLastRefreshTime = System.currentTimeMillis();
                try {
                    DownloadUpdateThread t = new DownloadUpdateThread();
                    t.start();
                } catch (Exception e) {

                }
                break;
            case MSG_UPDATE:
                // this message will be sent from the DownloadUpdateThread
                ArrayList<MyDownloadInfo> result = (ArrayList<MyDownloadInfo>) msg.obj;
                // The worker's list replaces the field as a whole, and a null result keeps the old
                // list.
                synchronized (mDownloadStatusList) {
                    if (result != null) {
                        mDownloadStatusList = result;
                    }
                }

                // Rebuilt after the swap so the map and the list describe the same rows before any
                // listener is called.
                refreshStatusMap();

                // notify other interested listeners to refresh their status
                Iterator<WeakReference<IDownloadStatusListener>> ir = mDownloadListeners
                        .iterator();
                while (ir.hasNext()) {
                    WeakReference<IDownloadStatusListener> ref = ir.next();
                    IDownloadStatusListener l = ref.get();
                    if (l == null) {
                        ir.remove();
                    } else {
                        l.onDownloadChange();
                    }
                }
                break;
            }
        }
    }

    private class DownloadUpdateThread extends Thread implements Runnable {
        public DownloadUpdateThread() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        }

        @Override
        public void run() {
            // Once the first run has set mHasInitialized, a closed cursor makes the thread return
            // without refreshing.
            if (mDownloadCursor == null || mDownloadCursor.isClosed()) {
                // the cursor is created only once, on the first refresh
                if (!mHasInitialized && mDownloadCursor == null) {
                    mDownloadCursor = mContext.getContentResolver().query(
                            Downloads.CONTENT_URI, PROJECTION, null, null, null);
                    // Both observers lead to onContentChanged, so provider changes and cursor
                    // invalidation each schedule the next refresh.
                    mDownloadCursor.registerContentObserver(mChangeObserver);
                    mDownloadCursor.registerDataSetObserver(mDataSetObserver);
                    // The column indices must be set before fetchStatusList builds wrappers from
                    // this cursor.
                    DownloadInfoWrapper.init(mDownloadCursor);
                    mHasInitialized = true;

                    ArrayList<MyDownloadInfo> result = new ArrayList<MyDownloadInfo>();
                    fetchStatusList(result, SystemInfoUtil.getClientVersionName(mContext));
                    final Message msg = new Message();
                    msg.what = MSG_UPDATE;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
                
                return;
            }
            
            // Serializes worker threads so that two refreshes never requery and walk the shared
            // cursor at the same time.
            synchronized (DownloadStatusManager.this) {
                // requery reloads the same cursor in place, so the observers registered on the
                // first run keep working.
                mDownloadCursor.requery();
                ArrayList<MyDownloadInfo> result = new ArrayList<MyDownloadInfo>();
                fetchStatusList(result, SystemInfoUtil.getClientVersionName(mContext));
                final Message msg = new Message();
                msg.what = MSG_UPDATE;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }
    }
}
