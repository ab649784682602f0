/*
 * Opens detail screens from the home page's first section and checks how each kind of video lays
 * out its chapters and which chapter Play starts. A running series shows page buttons and a grid,
 * a film hides its chapter area, and a variety show lists one button per issue; an unknown id
 * shows the error and retries on a tap. The share test reads the link from the last share log,
 * resolves it through the manifest and builds the target activity with that VIEW intent. The
 * helpers open, chapterArea and nextStarted are shared by both tests; nextStarted consumes the
 * started intent it returns.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.widget.ShareView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Test
    public void detailShowsItsDataChaptersInTheStyleOfItsKindAndPlaysTheChosenChapter() throws Exception {
        MainActivity main = AppStart.main();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);

        // A series still running: its data, page buttons and grid, related videos, follow.
        VideoDetailActivity series = open(main, "长安故事");
        assertEquals("长安故事", Ui.text(series, R.id.video_title));
        // Only the leading 8.9 is checked, so whatever follows in the shown text does not matter.
        assertTrue(Ui.text(series, R.id.score).startsWith("8.9"));
        assertEquals(series.getString(R.string.content_detail_director, "赵平"), Ui.text(series, R.id.directors));
        assertEquals(series.getString(R.string.content_detail_total_serial_chapters_updating, 3),
                Ui.text(series, R.id.chapters_total_info));
        View chapters = chapterArea(series);
        ViewGroup pages = (ViewGroup) chapters.findViewById(R.id.chapter_page_index);
        assertEquals(1, pages.getChildCount());
        // Three episodes fit on one page, so one page button labelled 1-3; NO_ID makes Ui.text
        // read the button itself.
        assertEquals("1-3", Ui.text(pages.getChildAt(0), View.NO_ID));
        TableRow cells = (TableRow) ((TableLayout) chapters.findViewById(R.id.chapter_page_grid)).getChildAt(0);
        // The grid's first row keeps its fourth cell, invisible, since only three episodes exist,
        // so the columns keep their width.
        assertEquals(View.INVISIBLE, cells.getChildAt(3).getVisibility());
        assertEquals(2, ((GridView) series.findViewById(R.id.related_videos)).getAdapter().getCount());
        assertEquals(View.VISIBLE, series.findViewById(R.id.follow_icon).getVisibility());
        // Play takes the newest episode of a running series; a cell plays its own episode.
        series.findViewById(R.id.play).performClick();
        // The trailing dot keeps v201_3 from matching a longer id such as v201_30 in the decoded
        // intent.
        assertTrue(nextStarted(series).contains("v201_3."));
        cells.getChildAt(0).performClick();
        // Cell 0 of the first row is episode 1, whatever Play chose.
        assertTrue(nextStarted(series).contains("v201_1."));

        // A finished film: no chapter area and no follow; play takes its first chapter.
        VideoDetailActivity movie = open(main, "星际远航");
        // A finished film hides the whole chapter area, which is also the loaded condition that
        // open accepts for it.
        assertEquals(View.GONE, chapterArea(movie).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.follow_icon).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.chapters_total_info).getVisibility());
        movie.findViewById(R.id.play).performClick();
        assertTrue(nextStarted(movie).contains("v101_1."));

        // A variety show: one button per issue, all shown, so no "show more"; play takes the newest.
        VideoDetailActivity variety = open(main, "周末大放送");
        View issues = chapterArea(variety);
        // All three issues fit in the container, so the show-more button is gone.
        assertEquals(3, ((ViewGroup) issues.findViewById(R.id.chapters_container)).getChildCount());
        assertEquals(View.GONE, issues.findViewById(R.id.show_more_chapter).getVisibility());
        variety.findViewById(R.id.play).performClick();
        assertTrue(nextStarted(variety).contains("v301_3."));

        // A video the server does not know: the error, and a tap on it asks again.
        VideoInfo.handleDetail(main, "v999");
        VideoDetailActivity unknown = AppStart.next(main);
        View error = unknown.findViewById(R.id.tv_loading_error);
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        // Right after the tap the loading view shows while the new request is pending; the error
        // returns because the id is still unknown.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.custom_progress_loading_view).getVisibility());
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareBuildsItsLinkWhichOpensTheDetailOrPlaysTheStream() throws Exception {
        MainActivity main = AppStart.main();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);

        // A video with a detail page shares a details link; the link opens that detail.
        VideoDetailActivity detail = open(main, "长安故事");
        detail.findViewById(R.id.share_icon).performClick();
        Uri details = sharedLink(detail, "长安故事");
        // Decoding makes the title readable in the compared string; the path carries 2 and the
        // query carries the title and content id.
        assertEquals("kuaikan://details/2?title=长安故事&content_id=v201", Uri.decode(details.toString()));
        // The target activity comes from the manifest's VIEW resolution and is built with the same
        // intent a browser would send.
        VideoDetailActivity opened = (VideoDetailActivity) Robolectric.buildActivity(
                resolve(main, details), new Intent(Intent.ACTION_VIEW, details)).setup().get();
        Ui.waitFor(() -> "长安故事".equals(Ui.text(opened, R.id.video_title)));

        // A video that plays at once shares a links link; the main screen plays its stream.
        main.onSearch(null);
        SearchActivity search = AppStart.next(main);
        EditText text = (EditText) search.findViewById(R.id.searchText);
        text.setText("深夜美食");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View pager = search.findViewById(R.id.tab_pager);
        // A ShareView appears on result rows of videos that play at once, and tapping it shares a
        // links link instead of a details link.
        Ui.waitFor(() -> Ui.find(pager, ShareView.class) != null);
        Ui.find(pager, ShareView.class).performClick();
        Uri links = sharedLink(search, "深夜美食");
        assertEquals("links", links.getHost());
        MainActivity playing = (MainActivity) Robolectric.buildActivity(resolve(main, links),
                new Intent(Intent.ACTION_VIEW, links)).setup().get();
        // Given the links link, the home screen starts playing with the media URL as extra_url.
        assertTrue(nextStarted(playing).contains("extra_url=http://media.video.example/media/v502_1.mp4"));
    }

    /**
     * The link of the app's own scheme inside the share that the share stand-in logged last:
     * the short link's link parameter, encoded twice.
     */
    private static Uri sharedLink(Activity from, String title) {
        // The last entry under this tag is the share made by the most recent tap.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
        String share = shares.get(shares.size() - 1).msg;
        // The share text is built from the title with an empty second argument, exactly as the app
        // formats it.
        String text = from.getString(R.string.share_content, title, "");
        assertTrue(share, share.contains("title=" + from.getString(R.string.share_title) + " text=" + text));
        // The short link is the text between " link=" and " customized="; the 6 skips the six
        // characters of " link=".
        Uri shortLink = Uri.parse(share.substring(share.indexOf(" link=") + 6, share.indexOf(" customized=")));
        // getQueryParameter undoes one encoding and Uri.decode undoes the second.
        return Uri.parse(Uri.decode(shortLink.getQueryParameter("link")));
    }

    /** The activity the manifest gives a VIEW intent of this link to. */
    private static Class<? extends Activity> resolve(Activity from, Uri link) throws Exception {
        ResolveInfo info = from.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** Taps the cover of the video titled title in the home page's first section. */
    static VideoDetailActivity open(MainActivity main, String title) throws Exception {
        View root = main.getWindow().getDecorView();
        // After the title shows, its parent is used to reach the cover beside it, since the title
        // text is not what opens the detail.
        Ui.waitFor(() -> Ui.findText(root, title) != null);
        ((View) Ui.findText(root, title).getParent()).findViewById(R.id.video_item_icon).performClick();
        VideoDetailActivity detail = AppStart.next(main);
        // Loaded when the detail shows and its chapter area no more shows its loading line.
        Ui.waitFor(() -> detail.findViewById(R.id.main_content).isShown()
                && (chapterArea(detail).getVisibility() == View.GONE
                || Ui.find(chapterArea(detail), ProgressBar.class) == null));
        return detail;
    }

    /** The chapter area, the second child of the detail's content. */
    private static View chapterArea(VideoDetailActivity detail) {
        // This relies on the chapter area being the second child in the layout.
        return ((ViewGroup) detail.findViewById(R.id.video_detail_content)).getChildAt(1);
    }

    /** The intent the activity started last, as a decoded URI. */
    private static String nextStarted(Activity detail) {
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        // toUri(0) puts the intent's data and extras into one string, and decoding it lets tests
        // match ids and URLs with contains.
        return Uri.decode(intent.toUri(0));
    }
}
