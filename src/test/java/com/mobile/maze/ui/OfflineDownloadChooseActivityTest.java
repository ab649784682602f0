/*
 * Requests downloads from VideoDetailActivity and checks them against the download provider's
 * rows. A movie (v101) downloads at once. A series (v203) opens OfflineDownloadChooseActivity with
 * a paged grid of four chapters, and a variety show (v301) opens it with a plain list of three.
 * The second test switches the network and the simulated card to check the mobile-data prompt and
 * the two space refusals. Each test starts a new process on wifi with a card of 25000 blocks,
 * 20000 of them free, and column reads the stored rows by download id.
 */
package com.mobile.maze.ui;

import static com.mobile.maze.ui.PersonalActivityTest.MEDIA;
import static com.mobile.maze.ui.PersonalActivityTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.AppSystem;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.downloads.DownloadService;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.manager.DownloadStatusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads asked for from a video's detail screen: a movie's at once, a series' or variety
 * show's chapters picked on the offline-download screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadChooseActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppSystem.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        AppSystem.sdCard(25000, 20000);
    }

    @After
    public void tearDown() throws Exception {
        // Cancels whatever a test left running, so the next test does not start with a download in
        // progress.
        AppSystem.cancelDownloads();
    }

    @Test
    public void downloadsAMovieAtOnceAndChaptersPickedFromPagesOrAList() throws Exception {
        MainActivity main = AppStart.main();
        detail(main, "v101").findViewById(R.id.download).performClick();
        AppSystem.until(() -> mApp.getString(R.string.toast_download_file_insert)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The movie's only row is chapter 1; an _id other than -1 means that row exists.
        assertTrue(column(chapter("v101", 1), "_id") != -1);

        VideoDetailActivity series = detail(main, "v203");
        series.findViewById(R.id.download).performClick();
        OfflineDownloadChooseActivity choose = AppStart.next(series);
        assertEquals("家有儿女", ((TextView) choose.findViewById(R.id.title_name)).getText().toString());
        assertFalse(choose.findViewById(R.id.list).isShown());
        assertTrue(choose.findViewById(R.id.pagerTabStrip).isShown());
        ViewPager pager = (ViewPager) choose.findViewById(R.id.pager);
        // Four chapters fit on one page, titled with the range 1 to 4.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(mApp.getString(R.string.offline_download_tab_widget, "1", "4"),
                pager.getAdapter().getPageTitle(0));
        GridView grid = (GridView) pager.getChildAt(0);
        AppSystem.until(() -> grid.getChildCount() == 4);
        assertEquals(mApp.getString(R.string.content_detail_chapter, 2),
                ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());
        grid.getChildAt(1).performClick();
        // Waits for both the stored row of chapter 2 and its label on the grid; the picked cell is
        // then disabled, while untouched chapter 1 stays enabled and unlabelled.
        AppSystem.until(() -> column(chapter("v203", 2), "_id") != -1 && grid.getChildAt(1).findViewById(R.id.label).isShown());
        assertFalse(grid.getChildAt(1).isEnabled());
        assertTrue(grid.getChildAt(0).isEnabled());
        assertFalse(grid.getChildAt(0).findViewById(R.id.label).isShown());

        // The title bar's other button leads to the personal centre on its download tab.
        choose.findViewById(R.id.title_other_subject).performClick();
        Intent downloads = shadowOf(choose).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals(PersonalActivity.TAB_INDEX_DOWNLOAD, downloads.getIntExtra(PersonalActivity.KEY_TAB_INDEX, -1));

        VideoDetailActivity variety = detail(main, "v301");
        variety.findViewById(R.id.download).performClick();
        OfflineDownloadChooseActivity list = AppStart.next(variety);
        // A variety show uses the list instead of the pager.
        assertFalse(list.findViewById(R.id.pager).isShown());
        ListView chapters = (ListView) list.findViewById(R.id.list);
        AppSystem.until(() -> chapters.getChildCount() == 3);
        assertEquals("20131228期", ((TextView) chapters.getChildAt(1).findViewById(R.id.title)).getText().toString());
        chapters.getChildAt(1).performClick();
        AppSystem.until(() -> column(chapter("v301", 2), "_id") != -1 && chapters.getChildAt(1).findViewById(R.id.label).isShown());
    }

    @Test
    public void askFirstOnMobileDataAndRefuseWithoutRoom() throws Exception {
        MainActivity main = AppStart.main();
        // Runs DownloadService, so a confirmed chapter can reach STATUS_SUCCESS below.
        AppSystem.runs(DownloadService.class);
        VideoDetailActivity series = detail(main, "v203");
        series.findViewById(R.id.download).performClick();
        OfflineDownloadChooseActivity choose = AppStart.next(series);
        GridView grid = (GridView) ((ViewPager) choose.findViewById(R.id.pager)).getChildAt(0);
        AppSystem.until(() -> grid.getChildCount() == 4);

        // on mobile data the user is asked first; confirmed, the download may use mobile data
        Plays.network(ConnectivityManager.TYPE_MOBILE, 0);
        grid.getChildAt(0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.dlg_msg_download_no_wifi), message(ask));
        // column must give -1 here, so no row records a network for chapter 1 before the dialog is
        // answered.
        assertEquals(-1, column(chapter("v203", 1), "network"));
        ask.findViewById(R.id.dialog_positive_btn).performClick();
        // After the confirmation, the row's network column must be 0 and the download must finish.
        AppSystem.until(() -> column(chapter("v203", 1), "network") == 0
                && column(chapter("v203", 1), "status") == Downloads.STATUS_SUCCESS);
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);

        // a file larger than the card's free space
        AppSystem.sdCard(25000, 40);
        // 40 free blocks, which is 163840 bytes at 4096 bytes a block, leave no room for chapter
        // 2; the refusal comes as a new dialog and no row is stored.
        grid.getChildAt(1).performClick();
        // Compares with ask, so the wait ends only when a different dialog has appeared.
        AppSystem.until(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals(mApp.getString(R.string.toast_not_enough_space), message(ShadowDialog.getLatestDialog()));
        assertEquals(-1, column(chapter("v203", 2), "_id"));

        // room for the file, but not beside what a running download still needs
        AppSystem.sdCard(25000, 20000);
        Intent request = new Intent("action.DOWNLOAD_VIDEO_MSG");
        request.putExtra("extra_content_id", "v0");
        request.putExtra("extra_title", "slow");
        request.putExtra("extra_original_url", MEDIA + "slow.mp4");
        mApp.sendBroadcast(request);
        // The broadcast's download id is content id v0, an underscore, then the stream URL.
        String slow = "v0_" + MEDIA + "slow.mp4";
        AppSystem.until(() -> DownloadStatusManager.getInstance().getProgressByContentId(slow) > 0);
        // Pauses the slow download once it has made progress, then waits until the status manager
        // reports value 2 for it.
        Downloads.pauseDownload(mApp.getContentResolver(), column(slow, "_id"));
        AppSystem.until(() -> DownloadStatusManager.getInstance().getDownloadStatusByContentId(slow) == 2);
        long owed = DownloadStatusManager.getInstance().getSpaceForOngoingDownload("");
        // Sets free space just above what ongoing downloads still owe, as (owed + 100000) / 4096
        // blocks; for example, owed = 2,000,000 gives 512 blocks, which is 2,097,152 bytes.
        AppSystem.sdCard(25000, (int) ((owed + 100000) / 4096));
        // Remembered so the wait below can tell when a new dialog appears.
        Dialog noSpace = ShadowDialog.getLatestDialog();
        grid.getChildAt(2).performClick();
        AppSystem.until(() -> ShadowDialog.getLatestDialog() != noSpace);
        assertEquals(mApp.getString(R.string.error_too_many_downloads), message(ShadowDialog.getLatestDialog()));
        assertEquals(-1, column(chapter("v203", 3), "_id"));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString();
    }

    /** The download id of a chapter's first stream: "<content id>_<stream url>". */
    private static String chapter(String contentId, int index) {
        // For example, chapter("v203", 2) gives "v203_" + MEDIA + "v203_2.mp4"; the first chapter
        // has index 1.
        return contentId + "_" + MEDIA + contentId + "_" + index + ".mp4";
    }

    /** A column of the download row of this download id, or -1 if there is no such row. */
    private int column(String downloadId, String column) {
        // Matches on extra1, which holds the download id, and reads only the first matching row;
        // the cursor is closed in finally even if reading fails.
        Cursor cursor = mApp.getContentResolver().query(Downloads.CONTENT_URI, new String[] {column},
                "extra1=?", new String[] {downloadId}, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
