package com.mobile.maze.downloads;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.plugin.DownloadSystemFactory;

import java.io.File;

public final class Downloads implements BaseColumns {

    public static final String AUTHORITIES = DownloadSystemFactory.getInstance().getDownloadAuthority();
    
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES + "/download");

    /**
     * Column name for the no-action flag.
     */
    public static final String COLUMN_NO_ACTION = "no_action";

    /**
     * The MIME type of the file
     */
    public static final String COLUMN_MIME_TYPE = "mimetype";

    /**
     * Column name for the no-integrity flag.
     */
    public static final String COLUMN_NO_INTEGRITY = "no_integrity";

    /**
     * The URI to be downloaded.
     */
    public static final String COLUMN_URI = "uri";

    /**
     * A hint for the filename to use when saving the file.
     */
    public static final String COLUMN_FILE_NAME_HINT = "hint";

    /**
     * Where the file is stored : either the application file system or external
     * media (SD card).
     */
    public static final String COLUMN_DESTINATION = "destination";

    /**
     * Notification visibility of this download
     */
    public static final String COLUMN_VISIBILITY = "visibility";

    /**
     * The current status of the download
     */
    public static final String COLUMN_STATUS = "status";

    /**
     * Internal field used by download system to save control signal
     */
    public static final String COLUMN_CONTROL = "control";

    /**
     * Define the download mode is WIFI only or NETWORK can used
     */
    public static final String DOWNLOAD_NETWORK = "network";
    /**
     * Values for the DOWNLOAD_NETWORK column, written by resumeDownload with a network argument.
     */
    public static final int DOWNLOAD_NETWORK_TYPE_NONE = 0;
    public static final int DOWNLOAD_NETWORK_TYPE_WIFI = 1;
    public static final int DOWNLOAD_NETWORK_TYPE_3G = 2;

    // Download directory
    public static final String COLUMN_DOWNLOAD_DIR = "download_dir";
    // Download title
    public static final String COLUMN_TITLE = "title";
    // Download description
    public static final String COLUMN_DESCRIPTION = "description";
    // Last modified time stamp
    public static final String COLUMN_LAST_MODIFICATION = "lastmod";

    // The name of the destination file
    public static final String _DATA = "_data";

    // The current number of bytes downloaded
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";

    // The total size of the download in bytes
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";

    // Download speed
    public static final String COLUMN_SPEED = "speed";

    // Define is support byte range request to download or not
    public static final String COLUMN_SUPPORT_BYTE_RANGE = "support_byte_range";

    // Use private mode to download file
    public static final String COLUMN_IS_PRIVATE_MODE = "is_private_mode";
    /**
     * The value that STATUS_PRIVATE_MODE_CASE matches in is_private_mode.
     */
    public static final int PRIVATE_MODE_DOWNLOAD = 1;

    // Define the referer of URL
    public static final String COLUMN_REFERER = "referer";

    // Define the cookie data of URL
    public static final String COLUMN_COOKIE_DATA = "cookiedata";

    // The application to notify about the download
    public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
    public static final String COLUMN_NOTIFICATION_CLASS = "notificationclass";
    public static final String COLUMN_NOTIFICATION_EXTRAS = "notificationextras";

    // The user agent used for the request
    public static final String COLUMN_USER_AGENT = "useragent";

    /**
     * Column name for another uid, stored as "otheruid".
     */
    public static final String COLUMN_OTHER_UID = "otheruid";

    // Values of COLUMN_DESTINATION
    public static final int DESTINATION_CACHE_PARTITION = 1;
    public static final int DESTINATION_CACHE_PARTITION_PURGEABLE = 2;
    public static final int DESTINATION_CACHE_PARTITION_NOROAMING = 3;

    /**
     * External storage is 0; the cache partition variants are 1 to 3.
     */
    public static final int DESTINATION_EXTERNAL = 0;

    /**
     * Column for application data, stored under the name "entity".
     */
    public static final String COLUMN_APP_DATA = "entity";

    // Extra columns
    public static final String COLUMN_EXTRA1 = "extra1";
    public static final String COLUMN_EXTRA2 = "extra2";
    public static final String COLUMN_EXTRA3 = "extra3";
    public static final String COLUMN_EXTRA4 = "extra4";
    public static final String COLUMN_EXTRA5 = "extra5";
    public static final String COLUMN_EXTRA6 = "extra6";

    public static final String EXTRA_FROM_DOWNLOAD_NOTIFICATION = "from_download_notification";

    /**
     * Permission names as plain strings. They are not referenced by the methods here.
     */
    public static final String PERMISSION_ACCESS = "android.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String PERMISSION_ACCESS_ADVANCED = "android.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String PERMISSION_CACHE = "android.permission.ACCESS_CACHE_FILESYSTEM";
    public static final String PERMISSION_SEND_INTENTS = "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

    // Action when download completed
    public static final String ACTION_DOWNLOAD_COMPLETED = "android.intent.action.TUNNY_DOWNLOAD_COMPLETED";
    public static final String ACTION_NOTIFICATION_CLICKED = "android.intent.action.TUNNY_DOWNLOAD_NOTIFICATION_CLICKED";

    // The bundle extra to store download id;
    public static final String BROADCAST_INTENT_EXTRA_ID = "id";
    // The bundle extra to store the name of destination file;
    public static final String BROADCAST_INTENT_EXTRA_FILE = "file";
    // The bundle extra to store the mime type of destination file;
    public static final String BROADCAST_INTENT_EXTRA_MIME_TYPE = "mimeType";
    // The bundle extra to store the status of download;
    public static final String BROADCAST_INTENT_EXTRA_KEYSTATUS = "status";
    // The bundle extra to store the visibility flag of download notification
    public static final String BROADCAST_INTENT_EXTRA_VISIBILITY = "visibility";

    /**
     * This download has been started and not yet finished
     */
    public static final int STATUS_PENDING = 190;
    /**
     * Codes 190 to 194 are all below 200. They count as informational and as not completed in the
     * selections.
     */
    public static final int STATUS_PENDING_PAUSED = 191;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_RUNNING_PAUSED = 193;

    /**
     * Treated as suspended by isStatusSuspended, together with the two paused codes.
     */
    public static final int STATUS_FILE_SD_NOT_AVAILABLE_PAUSE = 194;

    /**
     * This download has successfully completed. Warning: there might be other
     * status values that indicate success in the future. Use
     * isStatusSuccess() to capture the entire category.
     */
    public static final int STATUS_SUCCESS = 200;

    /**
     * This request couldn't be parsed. This is also used when processing
     * requests with unknown/unsupported URI schemes.
     */
    public static final int STATUS_BAD_REQUEST = 400;

    /**
     * An unknown error occurred.
     */
    public static final int STATUS_UNKNOWN_ERROR = 491;

    /**
     * A file error occurred.
     */
    public static final int STATUS_FILE_ERROR = 492;

    /**
     * Some possibly transient error occurred, but we can't resume the download.
     */
    public static final int STATUS_HTTP_EXCEPTION = 496;

    /**
     * Client has cancelled the download.
     */
    public static final int STATUS_CANCELED = 490;

    /**
     * Invalid js redirect URL
     */
    public static final int STATUS_INVALID_JS_REDIRECT_FAILED = 480;

    /**
     * Hash mismatch
     */
    public static final int STATUS_FILE_ERROR_HASH_MISMATCH = 488;

    /**
     * Patch apply error
     */
    public static final int STATUS_PATCH_APPLY_ERROR = 489;

    /**
     * Lies in the error range, so it counts as completed and failed, and it has its own error
     * text.
     */
    public static final int STATUS_HAS_DELETED_FILE = 498;

    /**
     * This download can't be performed because the content type cannot be
     * handled.
     */
    public static final int STATUS_NOT_ACCEPTABLE = 406;

    /**
     * This download can't be performed because the length cannot be determined
     * accurately. This is the code for the HTTP error "Length Required", which
     * is typically used when making requests that require a content length but
     * don't have one, and it is also used in the client when a response is
     * received whose length cannot be determined accurately (therefore making
     * it impossible to know when a download completes).
     */
    public static final int STATUS_LENGTH_REQUIRED = 411;

    /**
     * This download was interrupted and cannot be resumed. This is the code for
     * the HTTP error "Precondition Failed", and it is also used in situations
     * where the client doesn't have an ETag at all.
     */
    public static final int STATUS_PRECONDITION_FAILED = 412;

    /**
     * Some network redirect failed.
     */
    public static final int STATUS_UNHANDLED_REDIRECT = 493;

    /**
     * Some http status code we can't handle.
     */
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

    /**
     * An error occurred while extracting the http data to the stream .
     */
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    /**
     * Too many redirects
     */
    public static final int STATUS_TOO_MANY_REDIRECTS = 497;

    // Upper bound (exclusive) of HTTP success status
    public static final int STATUS_SUCCESS_LIMIT = 300;

    /**
     * Values for download notification visibility.
     */
    public static final int VISIBILITY_VISIBLE = 0;
    /**
     * Visibility values stored in COLUMN_VISIBILITY and used as the default on retry.
     */
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
    public static final int VISIBILITY_HIDDEN = 2;

    /**
     * Stored in COLUMN_CONTROL. Pausing and resuming change this flag, not the status.
     */
    public static final int CONTROL_RUN = 0;
    public static final int CONTROL_PAUSED = 1;

    private static final String SELECTION_SUPPORT_BYTE_RANGE = "support_byte_range = 1";
    /**
     * Selects only rows with byte-range support whose status is not final. Pending and running
     * codes 190 to 194 fall under "status < 200". A row with a null status matches neither this
     * nor the completed case.
     */
    private static final String SELECTION_RUNNING = "(support_byte_range = 1) AND "
            + "(status < 200 OR (status >= 300 AND status < 400) OR status >= 600)";
    /**
     * Complement of STATUS_COMPLETED_CASE over integer statuses. Codes 3xx and 600 or above count
     * as unfinished. Keep both strings in step with isStatusCompleted.
     */
    public static final String STATUS_NOT_COMPLETED_CASE = "status < 200 OR (status >= 300 AND status < 400) OR status >= 600";
    public static final String STATUS_COMPLETED_CASE = "(status >= 200 AND status < 300) OR (status >= 400 AND status < 600)";
    public static final String STATUS_PRIVATE_MODE_CASE = "is_private_mode = 1";

    /**
     * Actions sent to DownloadService by enableLog and stopDownloadService.
     */
    public static final String ACTION_ENABLE_LOG = "android.intent.action.ENABLE_LOG";
    public static final String ACTION_KILL_DOWNLOAD_PROCESS = "android.intent.action.KILL_DOWNLOAD_PROCESS";

    public static final String DEFAULT_APK_FILE_EXTENSION = ".apk";
    public static final String DEFAULT_PATCH_FILE_EXTENSION = ".patch";

    /**
     * Returns whether the status is informational (1xx).
     */
    public static boolean isStatusInformational(int status) {
        // Covers the pending, running and paused codes 190 to 194.
        return (status >= 100 && status < 200);
    }

    /**
     * Returns whether the download is suspended.
     */
    public static boolean isStatusSuspended(int status) {
        // Only these three codes count as suspended. STATUS_PENDING and STATUS_RUNNING do not.
        return (status == STATUS_PENDING_PAUSED ||
                status == STATUS_RUNNING_PAUSED || status == STATUS_FILE_SD_NOT_AVAILABLE_PAUSE);
    }

    /**
     * Returns whether the download has successfully completed.
     */
    public static boolean isStatusSuccess(int status) {
        // The limit is exclusive: 299 is success, 300 is not.
        return (status >= 200 && status < STATUS_SUCCESS_LIMIT);
    }

    /**
     * Returns whether the download has failed.
     */
    public static boolean isStatusError(int status) {
        // Includes the custom codes 480 to 498 as well as HTTP 4xx and 5xx.
        return (status >= 400 && status < 600);
    }

    /**
     * Returns whether the download has failed with a client error.
     */
    public static boolean isStatusClientError(int status) {
        return (status >= 400 && status < 500);
    }

    /**
     * Returns whether the download has failed with a server error.
     */
    public static boolean isStatusServerError(int status) {
        return (status >= 500 && status < 600);
    }

    /**
     * This download has completed
     */
    public static boolean isStatusCompleted(int status) {
        // Mirrors STATUS_COMPLETED_CASE in Java. Success (200 to 299) and errors (400 to 599) are
        // final; 300 to 399 is not.
        return ((status >= 200 && status < STATUS_SUCCESS_LIMIT) ||
        (status >= 400 && status < 600));
    }

    /**
     * This download has been canceled by user
     */
    public static boolean isStatusCanceled(int status) {
        // 490 is STATUS_CANCELED, which also counts as an error and as completed.
        return (status == STATUS_CANCELED);
    }

    /* Prevents instantiation. */
    private Downloads() {
    }

    /**
     * Clears all completed downloads immediately.
     */
    public static void clearAllDownloads(ContentResolver resolver) {
        // Removes both successful and failed rows; unfinished rows stay.
        resolver.delete(Downloads.CONTENT_URI, STATUS_COMPLETED_CASE, null);
    }

    /**
     * Cancel all unfinished downloads immediately and delete their files.
     */
    public static void cancelAllDownloads(ContentResolver resolver) {
        // Files are removed before the rows, because the paths in _DATA can no longer be read once
        // the rows are deleted. Any failure while reading or deleting files is swallowed.
        Cursor cursor = null;
        try {
            cursor = resolver.query(Downloads.CONTENT_URI,
                    new String[] { Downloads._DATA }, STATUS_NOT_COMPLETED_CASE, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String fileName = cursor.getString(0);
                if (!TextUtils.isEmpty(fileName)) {
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // Runs even if the file loop failed, so unfinished rows are always removed. A file that
        // could not be deleted stays on disk.
        resolver.delete(Downloads.CONTENT_URI, STATUS_NOT_COMPLETED_CASE, null);
    }

    public static void clearDownload(ContentResolver resolver, long id) {
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        clearDownload(resolver, uri);
    }

    /**
     * Clear the specified download
     */
    public static void clearDownload(ContentResolver resolver, Uri uri) {
        // The uri must end in a numeric download id, or parseId throws before anything is deleted.
        long downloadId = ContentUris.parseId(uri);
        // Delete the blocks associated with this download first.
        resolver.delete(DownBlocks.CONTENT_URI_BLOCK, "download_id="
                + downloadId, null);
        resolver.delete(uri, null, null);
    }

    /**
     * Try to restart the specified download
     */
    public static boolean retryDownload(ContentResolver resolver, long id) {
        // By default the retried download notifies when it completes.
        return retryDownload(resolver, id, VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    /**
     * Try to restart the specified download
     */
    public static boolean retryDownload(ContentResolver resolver, long id,
            int visibility) {
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        return retryDownload(resolver, uri, visibility);
    }

    /**
     * Try to restart the specified download
     */
    public static boolean retryDownload(ContentResolver resolver, Uri uri,
            int visibility) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    new String[] { Downloads._DATA }, null, null, null);
            // Only the first row is used; the uri is expected to name one download.
            if (cursor != null && cursor.moveToFirst()) {
                String fileName = cursor.getString(0);
                if (!TextUtils.isEmpty(fileName)) {
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // The partial file is gone by now. current_bytes is reset to 0 so the download starts over
        // rather than resuming at a stale offset.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, CONTROL_RUN);
        values.put(Downloads.COLUMN_STATUS, STATUS_PENDING);
        values.put(Downloads.COLUMN_VISIBILITY, visibility);
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        // Returns false when no row matches the uri. The file may already have been deleted by
        // then.
        int count = resolver.update(uri, values, null, null);
        return count > 0;
    }

    /**
     * Create a pending intent that retries the specified download.
     */
    public static PendingIntent createRetryDownloadPendingIntent(Context context, Uri uri) {
        Intent intent = new Intent("android.intent.action.DOWNLOAD_RESTART");
        // An explicit class, so only DownloadReceiver gets the restart broadcast.
        intent.setClass(context, DownloadReceiver.class);
        intent.setData(uri);
        // The request code comes from the clock, so each call normally yields a new PendingIntent
        // instead of matching an earlier one. The cast keeps only the low 32 bits of the
        // millisecond time.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, 0);
    }

    /**
     * Create a pending intent that deletes the specified download.
     */
    public static PendingIntent createDeleteDownloadPendingIntent(Context context, Uri uri) {
        Intent intent = new Intent("android.intent.action.DELETE");
        // Limits the delete broadcast to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, 0);
    }

    /**
     * Pause all unfinished downloads that support byte range.
     */
    public static void pauseDownload(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL,
                Downloads.CONTROL_PAUSED);
        // Only sets the control flag; status is left as it is. Downloads without byte-range
        // support and finished rows are not touched.
        resolver.update(Downloads.CONTENT_URI, values,
                Downloads.SELECTION_RUNNING, null);
    }

    /**
     * Pause the specified download.
     */
    public static void pauseDownload(ContentResolver resolver, long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        resolver.update(uri, values, null, null);
    }

    /**
     * Resume all paused downloads.
     */
    public static void resumeDownload(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, CONTROL_RUN);
        // Only rows whose control is paused are switched back to run. Their status and network
        // columns are left unchanged.
        resolver.update(Downloads.CONTENT_URI, values,
                COLUMN_CONTROL + " = " + Downloads.CONTROL_PAUSED, null);
    }

    /**
     * Resume the specified download, without network limited.
     */
    public static void resumeDownload(ContentResolver resolver, long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, CONTROL_RUN);
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        // The network column is not written, so any limit stored earlier still applies.
        resolver.update(uri, values, null, null);
    }

    /**
     * Resume the specified download, with network limited.
     * @param network one of DOWNLOAD_NETWORK_TYPE_XXX constants.
     */
    public static void resumeDownload(ContentResolver resolver, long id,
            int network) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, CONTROL_RUN);
        // The value is stored as given. It is not checked against the DOWNLOAD_NETWORK_TYPE_
        // constants.
        values.put(Downloads.DOWNLOAD_NETWORK, network);
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        resolver.update(uri, values, null, null);
    }

    /**
     * Test if a download is paused.
     * @return true if paused, false otherwise.
     */
    public static boolean isDownloadPaused(ContentResolver resolver, long id) {
        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
            cursor = resolver.query(uri,
                    new String[] { Downloads.COLUMN_CONTROL }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the control flag, not status. A row with a paused status but control set
                // to run reports false.
                if (CONTROL_PAUSED == cursor.getInt(0)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        // A missing row, a null cursor or a query error all report not paused.
        return false;
    }

    /**
     * Test if a download is support byte-range.
     * @return true if support byte range, false otherwise.
     */
    public static boolean isDownloadSupportByteRange(ContentResolver resolver, long id) {
        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
            cursor = resolver.query(uri,
                    new String[] { Downloads.COLUMN_SUPPORT_BYTE_RANGE }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the exact value 1 counts as supported. A missing row or an error gives
                // false.
                if (1 == cursor.getInt(0)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Get the sum number of downloading tasks.
     */
    public static int getSumDownloadRunning(ContentResolver resolver) {
        // -1 means the query failed or returned no cursor. This keeps it apart from a real count
        // of 0.
        int count = -1;
        Cursor cursor = null;

        try {
            // Counts only STATUS_RUNNING (192). Pending and paused statuses are not included.
            String selection = Downloads.COLUMN_STATUS + " = "
                    + Downloads.STATUS_RUNNING;
            cursor = resolver.query(Downloads.CONTENT_URI,
                    new String[] { Downloads.COLUMN_STATUS }, selection, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return count;
    }

    /**
     * Get the sum number of paused downloading.
     */
    public static int getSumDownloadPaused(ContentResolver resolver) {
        int count = -1;
        Cursor cursor = null;

        try {
            // Counts by the control flag, not by status. The projected column is only there to
            // make a valid query.
            String selection = Downloads.COLUMN_CONTROL + " = "
                    + Downloads.CONTROL_PAUSED;
            cursor = resolver.query(Downloads.CONTENT_URI,
                    new String[] { Downloads.COLUMN_STATUS }, selection, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e("Exception: " + e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e("Exception: " + e);
                }
            }
        }
        return count;
    }

    /**
     * Mark all downloads as paused.
     */
    public static void insertToDownloadList(ContentResolver resolver) {
        // No row is inserted. Every row, finished or not, gets its control set to paused.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        resolver.update(Downloads.CONTENT_URI, values, null, null);
    }

    /**
     * Clears all private downloads immediately.
     */
    public static void clearAllPrivateDownloads(ContentResolver resolver) {
        // Deletes private-mode rows whatever their status, including ones still running.
        resolver.delete(Downloads.CONTENT_URI,
                Downloads.STATUS_PRIVATE_MODE_CASE, null);
    }

    /**
     * Use to kill the download process.
     */
    public static void stopDownloadService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(Downloads.ACTION_KILL_DOWNLOAD_PROCESS);
        context.startService(intent);
    }

    /**
     * Ask the download service to enable logging.
     */
    public static void enableLog(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(Downloads.ACTION_ENABLE_LOG);
        context.startService(intent);
    }
    
    /**
     * Returns the error text for the given status, or an empty string if the
     * status is not an error.
     */
    public static String getDownloadErrorText(int status) {

        // Success, pending and other non-error codes give an empty string. Only 400 to 599 reaches
        // the switch.
        if (!isStatusError(status))
            return "";

        String text = "";
        // Resources come from the application singleton, so callers need not pass a Context.
        Resources res = AppContext.getInstance().getResources();
        switch (status) {
        case STATUS_INVALID_JS_REDIRECT_FAILED:
            text = res.getString(R.string.download_failed_invalid_js_redirect);
            break;
        case STATUS_HAS_DELETED_FILE:
            text = res.getString(R.string.file_not_exsit);
            break;
        case STATUS_FILE_ERROR_HASH_MISMATCH:
            text = res.getString(R.string.file_hash_wrong);
            break;
        default:
            text = res.getString(R.string.notification_download_failed);
            break;
        }
        return text;
    }
}
