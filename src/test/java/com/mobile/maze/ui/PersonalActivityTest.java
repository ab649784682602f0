/*
 * Fills and checks the personal centre's download, history and follow tabs the way a user does:
 * tapping download, play and follow on VideoDetailActivity, plus sending the download broadcast
 * directly. Helpers open the centre on a tab, find that tab's pager page by its content, and find
 * rows by title, so the checks do not depend on page or row order. Each test starts a new process
 * on wifi with a card of 25000 blocks, 20000 of them free, and cancels its downloads afterwards.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mimeren.player.MainPlayActivity;
import com.mobile.maze.AppStart;
import com.mobile.maze.AppSystem;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.downloads.DownloadService;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.view.DownloadItem;
import com.mobile.maze.view.MyRecordItem;
import com.mobile.maze.widget.TabViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The personal centre's three tabs, filled the way a user fills them: downloads, plays and
 * follows from the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /**
     * Shared with OfflineDownloadChooseActivityTest; every stream URL and download id below is
     * built from it.
     */
    static final String MEDIA = "http://media.video.example/media/";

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
        AppSystem.cancelDownloads();
    }

    @Test
    public void downloadTabShowsControlsAndDeletesDownloads() throws Exception {
        MainActivity main = AppStart.main();
        // Runs DownloadService, so the requested downloads actually progress and finish.
        AppSystem.runs(DownloadService.class);
        detail(main, "v101").findViewById(R.id.download).performClick();
        // what the player's download button asks for: a file that fails its hash check, a slow one
        requestDownload("badhash");
        requestDownload("slow");
        // The download tab then holds three rows: the movie v101 shown as 正片, plus badhash and
        // slow under content id v0.
        PersonalActivity personal = personal(main, PersonalActivity.TAB_INDEX_DOWNLOAD);
        View page = page(personal, 0);
        AbsListView list = (AbsListView) page.findViewById(R.id.list);
        String failed = Downloads.getDownloadErrorText(Downloads.STATUS_FILE_ERROR_HASH_MISMATCH);
        // One wait covers all three states: slow's progress must start with a digit 1 to 9 and
        // contain a slash, 正片 must be complete, and badhash must show the hash-mismatch error
        // text.
        AppSystem.until(() -> row(list, "slow") != null
                && Ui.text(row(list, "slow"), R.id.progress_text).matches("[1-9].*/.*")
                && Ui.text(row(list, "正片"), R.id.status_text).equals(mApp.getString(R.string.download_complete))
                && Ui.text(row(list, "badhash"), R.id.status_text).equals(failed));
        // The expected sizes are 196608 bytes for finished 正片 and 2097169 bytes for slow's total;
        // the storage bar shows the card's blocks at 4096 bytes each, 25000 in total and 20000
        // free.
        assertTrue(Ui.text(row(list, "正片"), R.id.progress_text).startsWith(Formatter.formatFileSize(mApp, 196608)));
        assertTrue(Ui.text(row(list, "slow"), R.id.progress_text).endsWith("/" + Formatter.formatFileSize(mApp, 2097169)));
        assertEquals(mApp.getString(R.string.total_size, Formatter.formatFileSize(mApp, 25000L * 4096)),
                Ui.text(page, R.id.total));
        assertEquals(mApp.getString(R.string.free_size, Formatter.formatFileSize(mApp, 20000L * 4096)),
                Ui.text(page, R.id.free));

        // the row's button plays a finished download from its file
        row(list, "正片").findViewById(R.id.control_button).performClick();
        Intent play = shadowOf(personal).getNextStartedActivity();
        assertEquals(MainPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries a local path, and that path must be an existing file.
        assertTrue(new File(play.getStringExtra("extra_url")).isFile());

        // pauses and resumes a running one, retries a failed one
        row(list, "slow").findViewById(R.id.control_button).performClick();
        // The same button pauses and then resumes; each change is awaited on the row's status
        // text.
        AppSystem.until(() -> Ui.text(row(list, "slow"), R.id.status_text)
                .equals(mApp.getString(R.string.download_paused)));
        row(list, "slow").findViewById(R.id.control_button).performClick();
        AppSystem.until(() -> !Ui.text(row(list, "slow"), R.id.status_text)
                .equals(mApp.getString(R.string.download_paused)));
        row(list, "badhash").findViewById(R.id.control_button).performClick();
        // Retrying has set the row back to STATUS_PENDING by the time the click returns, so no
        // wait is needed.
        assertEquals(Downloads.STATUS_PENDING, status("badhash"));

        // the row's menu deletes it
        row(list, "slow").performClick();
        AppSystem.until(() -> menu(row(list, "slow")).isShown());
        menu(row(list, "slow")).performClick();
        AppSystem.until(() -> row(list, "slow") == null);
        // Deleting removes the provider row itself, so status falls back to -1.
        assertEquals(-1, status("slow"));
    }

    @Test
    public void storageBarSaysWhenThereIsNoCard() throws Exception {
        MainActivity main = AppStart.main();
        // The card is marked removed before the centre opens, so the download page is built
        // without a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        View page = page(personal(main, PersonalActivity.TAB_INDEX_DOWNLOAD), 0);
        assertTrue(page.findViewById(R.id.storage).isShown());
        assertEquals(mApp.getString(R.string.has_no_sdcard), Ui.text(page, R.id.total));
        // The free-space text stays empty when there is no card.
        assertEquals("", Ui.text(page, R.id.free));
    }

    /**
     * Broadcasts a download request for content id v0; its download id becomes "v0_" + MEDIA +
     * name + ".mp4", the key that status looks up.
     */
    private void requestDownload(String name) {
        Intent request = new Intent("action.DOWNLOAD_VIDEO_MSG");
        request.putExtra("extra_content_id", "v0");
        request.putExtra("extra_title", name);
        request.putExtra("extra_original_url", MEDIA + name + ".mp4");
        mApp.sendBroadcast(request);
    }

    /**
     * Gives the status of a v0 download by name, read from the first provider row whose extra1
     * matches, or -1 when there is no such row.
     */
    private int status(String name) {
        Cursor cursor = mApp.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"status"},
                "extra1=?", new String[] {"v0_" + MEDIA + name + ".mp4"}, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void recordTabGroupsPlaysByDateAndDeletes() throws Exception {
        MainActivity main = AppStart.main();
        detail(main, "v101").findViewById(R.id.play).performClick();
        detail(main, "v301").findViewById(R.id.play).performClick();
        PersonalActivity personal = personal(main, PersonalActivity.TAB_INDEX_HISTORY);
        AbsListView list = (AbsListView) page(personal, 1).findViewById(R.id.list);
        AppSystem.until(() -> records(list).size() == 2);
        // Child 0 of the list is a date header labelled today; records skips it.
        assertEquals(mApp.getString(R.string.history_today),
                ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
        // Record 1 is v101's 正片, so the later play, v301, is listed first.
        assertEquals("正片", Ui.text(records(list).get(1), R.id.title));

        // a tap plays it again
        records(list).get(1).performClick();
        Intent play = shadowOf(personal).getNextStartedActivity();
        assertEquals(MainPlayActivity.class.getName(), play.getComponent().getClassName());
        // Replaying uses the stream URL, MEDIA + "v101_1.mp4", rather than a local file.
        assertEquals(MEDIA + "v101_1.mp4", play.getStringExtra("extra_url"));

        records(list).get(0).findViewById(R.id.btn_delete_record).performClick();
        AppSystem.until(() -> records(list).size() == 1);
        View deleteAll = personal.findViewById(R.id.delete_all_history_icon);
        assertTrue(deleteAll.isShown());
        deleteAll.performClick();
        assertEquals(mApp.getString(R.string.client_update_force_cancel),
                Ui.text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn), View.NO_ID));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // After the confirmation every record is gone, the list's empty view shows, and the
        // delete-all icon hides.
        AppSystem.until(() -> records(list).isEmpty() && list.getEmptyView().isShown());
        assertEquals(View.GONE, deleteAll.getVisibility());
    }

    @Test
    public void followTabListsOpensUnfollowsAndClears() throws Exception {
        MainActivity main = AppStart.main();
        follow(detail(main, "v203"));
        follow(detail(main, "v301"));
        PersonalActivity personal = personal(main, PersonalActivity.TAB_INDEX_FOLLOW);
        View page = page(personal, 2);
        AbsListView list = (AbsListView) page.findViewById(R.id.list);
        AppSystem.until(() -> row(list, "家有儿女") != null && row(list, "周末大放送") != null);
        // The update notes give chapter counts of 4 for the series v203 and 3 for the variety show
        // v301, matching what the choose screen offers.
        assertEquals(mApp.getString(R.string.video_not_complete, 4),
                Ui.text(row(list, "家有儿女"), R.id.updateNote));
        assertEquals(mApp.getString(R.string.variety_not_complete, 3),
                Ui.text(row(list, "周末大放送"), R.id.updateNote));

        row(list, "家有儿女").performClick();
        // The detail screen is started through the application, so its intent is read from the
        // application's shadow.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("v203", opened.getStringExtra("content_id"));

        row(list, "家有儿女").findViewById(R.id.btn_unfollow).performClick();
        AppSystem.until(() -> row(list, "家有儿女") == null);
        View deleteAll = personal.findViewById(R.id.delete_all_history_icon);
        // The follow tab reuses delete_all_history_icon to clear all follows, and its dialog is
        // confirmed the same way.
        deleteAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        AppSystem.until(() -> row(list, "周末大放送") == null && list.getEmptyView().isShown());
        assertEquals(mApp.getString(R.string.follow_empty_text), Ui.text(page, R.id.empty_view_textView));
        assertEquals(View.GONE, deleteAll.getVisibility());
    }

    /** Opens a video's detail screen as a tap on it does, and waits until it has loaded. */
    public static VideoDetailActivity detail(MainActivity main, String contentId) throws Exception {
        // Starts the screen directly with the content_id extra and waits for the download button
        // to be shown, which marks the detail as loaded.
        main.startActivity(new Intent(main, VideoDetailActivity.class).putExtra("content_id", contentId));
        VideoDetailActivity detail = AppStart.next(main);
        AppSystem.until(() -> detail.findViewById(R.id.download).isShown());
        return detail;
    }

    private static void follow(VideoDetailActivity detail) throws Exception {
        View follow = detail.findViewById(R.id.follow_icon);
        // Clicks only after the follow icon has turned enabled.
        AppSystem.until(() -> follow.isEnabled());
        follow.performClick();
    }

    /** The personal centre from the home screen's button, on the tab of this index. */
    static PersonalActivity personal(MainActivity main, int tab) throws Exception {
        // onPersonal is the home button's handler and is called here with a null view; after the
        // tab click, AppStart.step lets the tab switch run before the page is read.
        main.onPersonal(null);
        PersonalActivity personal = AppStart.next(main);
        ((TabViewPager) personal.findViewById(R.id.tab_view_pager)).getTabWidget()
                .getChildTabViewAt(tab).performClick();
        AppSystem.step();
        return personal;
    }

    /** The pager's page of this tab, known by what it holds. */
    private static View page(PersonalActivity personal, int tab) {
        ViewPager pager = (ViewPager) personal.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Tab 0's page holds the storage bar, tab 1's list is an ExpandableListView, and any
            // other tab is the page with empty_view_textView; a tab with no such page fails the
            // test.
            if (tab == 0 ? page.findViewById(R.id.storage) != null
                    : tab == 1 ? page.findViewById(R.id.list) instanceof ExpandableListView
                    : page.findViewById(R.id.empty_view_textView) != null) {
                return page;
            }
        }
        throw new AssertionError("no page of tab " + tab);
    }

    /** The list's row whose title is this text, or null. */
    private static View row(AbsListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Download rows keep their title in download_title and other rows in title; only rows
            // currently laid out as children are searched.
            View text = row.findViewById(row instanceof DownloadItem ? R.id.download_title : R.id.title);
            if (text != null && title.equals(((TextView) text).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static List<View> records(AbsListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps MyRecordItem rows only, so date headers do not shift the record indexes.
            if (list.getChildAt(i) instanceof MyRecordItem) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** A download row's delete menu: the child that the list adapter adds after the layout's. */
    private static View menu(View row) {
        return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
    }
}
