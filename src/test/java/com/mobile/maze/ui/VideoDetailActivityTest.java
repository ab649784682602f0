package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Test
    public void detailShowsItsDataChaptersInTheStyleOfItsKindAndPlaysTheChosenChapter() throws Exception {
        MainActivity main = AppStart.main();
        Ui.wifi();

        // A series still running: its data, page buttons and grid, related videos, follow.
        VideoDetailActivity series = open(main, "长安故事");
        assertEquals("长安故事", Ui.text(series, R.id.video_title));
        assertTrue(Ui.text(series, R.id.score).startsWith("8.9"));
        assertEquals(series.getString(R.string.content_detail_director, "赵平"), Ui.text(series, R.id.directors));
        assertEquals(series.getString(R.string.content_detail_total_serial_chapters_updating, 3),
                Ui.text(series, R.id.chapters_total_info));
        View chapters = chapterArea(series);
        ViewGroup pages = (ViewGroup) chapters.findViewById(R.id.chapter_page_index);
        assertEquals(1, pages.getChildCount());
        assertEquals("1-3", Ui.text(pages.getChildAt(0), View.NO_ID));
        TableRow cells = (TableRow) ((TableLayout) chapters.findViewById(R.id.chapter_page_grid)).getChildAt(0);
        assertEquals(View.INVISIBLE, cells.getChildAt(3).getVisibility());
        assertEquals(2, ((GridView) series.findViewById(R.id.related_videos)).getAdapter().getCount());
        assertEquals(View.VISIBLE, series.findViewById(R.id.follow_icon).getVisibility());
        // Play takes the newest episode of a running series; a cell plays its own episode.
        series.findViewById(R.id.play).performClick();
        assertTrue(nextStarted(series).contains("v201_3."));
        cells.getChildAt(0).performClick();
        assertTrue(nextStarted(series).contains("v201_1."));

        // A finished film: no chapter area and no follow; play takes its first chapter.
        VideoDetailActivity movie = open(main, "星际远航");
        assertEquals(View.GONE, chapterArea(movie).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.follow_icon).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.chapters_total_info).getVisibility());
        movie.findViewById(R.id.play).performClick();
        assertTrue(nextStarted(movie).contains("v101_1."));

        // A variety show: one button per issue, all shown, so no "show more".
        VideoDetailActivity variety = open(main, "周末大放送");
        View issues = chapterArea(variety);
        assertEquals(3, ((ViewGroup) issues.findViewById(R.id.chapters_container)).getChildCount());
        assertEquals(View.GONE, issues.findViewById(R.id.show_more_chapter).getVisibility());

        // A video the server does not know: the error, and a tap on it asks again.
        VideoInfo.handleDetail(main, "v999");
        VideoDetailActivity unknown = AppStart.next(main);
        View error = unknown.findViewById(R.id.tv_loading_error);
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.custom_progress_loading_view).getVisibility());
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    /** Taps the cover of the video titled title in the home page's first section. */
    static VideoDetailActivity open(MainActivity main, String title) throws Exception {
        View root = main.getWindow().getDecorView();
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
        return ((ViewGroup) detail.findViewById(R.id.video_detail_content)).getChildAt(1);
    }

    private static String nextStarted(VideoDetailActivity detail) {
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        return intent.toUri(0);
    }
}
