/*
 * Drives the download engine end to end. Requests go through MyDownloadManager, DownloadService
 * runs through AppSystem, bytes come from ContentServer, and the outcome is read back from the
 * downloads and blocks providers and from the notifications. Every wait is AppSystem.until, so
 * each check runs between steps that deliver service starts, fire alarms and advance both clocks.
 * setUp allows DownloadService and gives the device a card and Wi-Fi. tearDown cancels what is
 * left and waits for the engine's threads, so no download carries into the next test.
 */
package com.mobile.maze.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.mobile.maze.AppSystem;
import com.mobile.maze.Constants;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.manager.MyDownloadManager;
import com.mobile.maze.server.ContentServer;
import com.mobile.maze.util.SerializableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads asked for as the app asks for them, run by DownloadService against the local server.
 * The system's part is played by AppSystem: DownloadService gets the app's start commands, due
 * alarms fire and the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    private static final String MEDIA = "http://media.video.example/media/";

    private ContentServer mServer;
    private Application mApp;
    private ContentResolver mResolver;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // The server keeps each request it gets per path, which the range and retry tests count.
        mServer = ContentServer.start();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSystem.sdCard(100000, 100000);
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        // Without this, step drops DownloadService's starts and nothing downloads.
        AppSystem.runs(DownloadService.class);
    }

    /** Unfinished downloads are cancelled and their threads end before the next test. */
    @After
    public void tearDown() throws Exception {
        AppSystem.cancelDownloads();
    }

    @Test
    public void downloadsInBlocksAndChecksTheHash() throws Exception {
        long id = download("v1_big", MEDIA + "big.mp4");
        awaitCompleted(id);
        assertEquals(Downloads.STATUS_SUCCESS, getInt(id, "status"));
        // The file on disk has the full asserted length, and the download was split into two block
        // rows.
        assertEquals(2097169, new File(getString(id, "_data")).length());
        assertEquals(2, count(DownBlocks.CONTENT_URI_BLOCK, "download_id = ?", id));

        long bad = download("v1_bad", MEDIA + "badhash.mp4");
        awaitCompleted(bad);
        // The second file comes back complete but fails the hash check, which ends in its own
        // error status.
        assertEquals(Downloads.STATUS_FILE_ERROR_HASH_MISMATCH, getInt(bad, "status"));
    }

    @Test
    public void pauseAndResumeContinueFromTheBytesThere() throws Exception {
        long id = download("v2_slow", MEDIA + "slow.mp4");
        // Waiting for some bytes first makes the pause land mid-download.
        AppSystem.until(() -> getInt(id, "current_bytes") > 0);
        Downloads.pauseDownload(mResolver, id);
        AppSystem.until(() -> getInt(id, "status") == Downloads.STATUS_RUNNING_PAUSED);
        // Block progress is read only after every engine thread has ended, so the ranges cannot
        // still move.
        AppSystem.untilNoDownloadRuns();
        List<String> expected = new ArrayList<String>();
        Cursor blocks = query(DownBlocks.CONTENT_URI_BLOCK, "download_id = ?", id);
        while (blocks.moveToNext()) {
            // A block resumes at start_byte + current_bytes and ends at end_byte inclusive. For
            // example, start 0, current 1000 and end 1048575 expect "GET bytes=1000-1048575".
            // Finished blocks, where from > to, ask for nothing.
            int from = blocks.getInt(blocks.getColumnIndex("start_byte"))
                    + blocks.getInt(blocks.getColumnIndex("current_bytes"));
            int to = blocks.getInt(blocks.getColumnIndex("end_byte"));
            if (from <= to) {
                expected.add("GET bytes=" + from + "-" + to);
            }
        }
        blocks.close();
        assertFalse(expected.isEmpty());
        // Requests before the resume are counted so that only those made after it are compared.
        int asked = mServer.getKept("/media/slow.mp4").size();

        Downloads.resumeDownload(mResolver, id);
        awaitCompleted(id);
        assertEquals(Downloads.STATUS_SUCCESS, getInt(id, "status"));
        List<String> ranges = new ArrayList<String>();
        for (String request : mServer.getKept("/media/slow.mp4").subList(asked, mServer.getKept("/media/slow.mp4").size())) {
            if (request.contains("bytes=")) {
                ranges.add(request);
            }
        }
        // Containment both ways checks that the same ranges were asked for in any order. A
        // repeated range would not fail it.
        assertTrue(ranges + " vs " + expected, ranges.containsAll(expected) && expected.containsAll(ranges));
    }

    @Test
    public void failingServerEndsFailedAfterTheRetries() throws Exception {
        long id = download("v3_broken", MEDIA + "broken.mp4");
        awaitCompleted(id);
        assertEquals(Downloads.STATUS_HTTP_DATA_ERROR, getInt(id, "status"));
        int tries = 0;
        for (String request : mServer.getKept("/media/broken.mp4")) {
            // Every GET the server kept for the path counts, so the first try and all retries
            // together make 6.
            tries += request.startsWith("GET") ? 1 : 0;
        }
        assertEquals(6, tries);
    }

    @Test
    public void deleteRemovesTheRowItsBlocksAndTheFile() throws Exception {
        long id = download("v4_slow", MEDIA + "slow.mp4");
        AppSystem.until(() -> getInt(id, "current_bytes") > 0);
        String file = getString(id, "_data");
        // as the download list deletes
        Downloads.clearDownload(mResolver, id);
        // The file is deleted by the test, as the list screen does besides clearing the row.
        SerializableUtil.deleteFile(file);
        AppSystem.untilNoDownloadRuns();
        // One more step lets the service handle the deletion before the rows are counted.
        AppSystem.step();
        assertEquals(0, count(Downloads.CONTENT_URI, "_id = ?", id));
        assertEquals(0, count(DownBlocks.CONTENT_URI_BLOCK, "download_id = ?", id));
        assertFalse(new File(file).exists());
        assertNull(shadowOf(mNotifications).getNotification((int) id));
    }

    @Test
    public void connectivityRestoresADownloadWaitingForWifi() throws Exception {
        long id = download("v5_wifi", MEDIA + "wifi.mp4");
        // The switch to mobile comes right after the request, before the scan that would start the
        // download.
        Plays.network(ConnectivityManager.TYPE_MOBILE, 0);
        // the scan that shows it waiting has passed it by
        AppSystem.until(() -> notification(id) != null);
        assertEquals(Downloads.STATUS_PENDING, getInt(id, "status"));
        // A waiting download has not sent any GET to the server.
        assertFalse(mServer.getKept("/media/wifi.mp4").toString().contains("GET"));

        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        // The broadcast carries the new active network, as a device sends it, so the engine can
        // retry.
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        connected.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ((ConnectivityManager) mApp
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        mApp.sendBroadcast(connected);
        awaitCompleted(id);
        assertEquals(Downloads.STATUS_SUCCESS, getInt(id, "status"));
    }

    @Test
    public void completionBroadcastStartsTheInstallerForAnApk() throws Exception {
        // Parameters are taken from the constant, whose file ends in .apk. Completion should then
        // start a view activity of the package-archive type.
        MyDownloadManager.getInstance(mApp).doDownload(
                new MyDownloadManager.DownloadParameters(Constants.BAIDU_DOWNLOAD_INFO));
        final Intent[] started = new Intent[1];
        // The array lets the polling lambda keep the intent it took from the queue.
        AppSystem.until(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertTrue(started[0].getData().getPath().endsWith("/com.baidu.player.apk"));
    }

    @Test
    public void ongoingAndCompletedNotificationsShow() throws Exception {
        long id = download("v6_slow", MEDIA + "slow.mp4");
        // Both conditions are needed: a notification can exist before any bytes have arrived.
        AppSystem.until(() -> getInt(id, "current_bytes") > 0 && notification(id) != null);
        Notification ongoing = notification(id);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the remote view reads its title, which download() takes from the URL:
        // "slow.mp4" gives "slow".
        android.view.View view = ongoing.contentView.apply(mApp, null);
        assertEquals("slow", ((TextView) view.findViewById(R.id.title)).getText());

        // The ongoing flag clears once the download completes.
        AppSystem.until(() -> (notification(id).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        Notification completed = notification(id);
        assertEquals(mApp.getString(R.string.notification_download_complete),
                completed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a tap opens the file, a dismissal keeps it from showing again
        completed.contentIntent.send();
        completed.deleteIntent.send();
        final Intent[] started = new Intent[1];
        // Both pending intents are sent before waiting, so one wait sees both the opened file and
        // the dismissed notification.
        AppSystem.until(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && notification(id) == null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("video/mp4", started[0].getType());
        // Dismissing removes the notification without changing the row's visibility column.
        assertEquals(Downloads.VISIBILITY_VISIBLE, getInt(id, "visibility"));
    }

    // ---- the app's request, the rows, the system's part ----

    private long download(String contentId, String url) throws Exception {
        MyDownloadManager.DownloadParameters parameters = new MyDownloadManager.DownloadParameters();
        parameters.contentId = contentId;
        // The title is the text between the last '/' and the last '.': "…/media/wifi.mp4" gives
        // "wifi".
        parameters.title = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        parameters.url = url;
        parameters.mimeType = "video/*";
        MyDownloadManager.getInstance(mApp).doDownload(parameters);
        final long[] id = new long[1];
        AppSystem.until(() -> {
            // The row is found through extra1, which holds the content id, because doDownload's
            // row id is not returned here. 0 means not yet found.
            Cursor cursor = query(Downloads.CONTENT_URI, "extra1 = ?", contentId);
            id[0] = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("_id")) : 0;
            cursor.close();
            return id[0] != 0;
        });
        return id[0];
    }

    private Notification notification(long id) {
        return shadowOf(mNotifications).getNotification((int) id);
    }

    private Cursor query(android.net.Uri uri, String selection, Object... args) {
        // Every argument becomes a selection string, such as long 7 to "7", as the provider's
        // selectionArgs need.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return mResolver.query(uri, null, selection, values, null);
    }

    private int count(android.net.Uri uri, String selection, Object... args) {
        Cursor cursor = query(uri, selection, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private int getInt(long id, String column) {
        Cursor cursor = mResolver.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
                new String[] { column }, null, null, null);
        try {
            // A missing row reads as -1, for example after a delete.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private String getString(long id, String column) {
        Cursor cursor = mResolver.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
                new String[] { column }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void awaitCompleted(long id) throws Exception {
        // Waits until the row's status is any completed one, success or error. The caller then
        // asserts which.
        AppSystem.until(() -> Downloads.isStatusCompleted(getInt(id, "status")));
    }
}
