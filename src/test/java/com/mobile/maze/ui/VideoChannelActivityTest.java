/*
 * Opens channel screens from the home screen's second tab and checks in one test what each channel
 * shows. The movie channel lists rows with director fields; its filter panel opens with the
 * toggle, and each region value queries the server again. A region without films shows the empty
 * view. Series rows show episode info and variety rows show hosts. open taps a channel cell by its
 * title and takes the screen it started; every count asserted comes from the local server's data.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoChannelActivityTest {

    @Test
    public void channelShowsRowsOfItsTypeAndAFilterValueAsksTheServerAgain() throws Exception {
        MainActivity main = AppStart.main();
        // Tab 1 holds the channel cells that open finds by their titles.
        main.getTabWidget().getChildTabViewAt(1).performClick();

        VideoChannelActivity movies = open(main, "电影");
        assertEquals("电影", Ui.text(movies, R.id.title_name));
        ListView list = (ListView) movies.findViewById(R.id.lv_video_list);
        Ui.waitFor(() -> Ui.ended(list));
        // Three rows is the whole movie channel once paged to its end, with no loading footer
        // left.
        assertEquals(3, Ui.rows(list).getCount());
        // The director field appears only in the movie row layout; series rows lack it, as checked
        // below.
        assertNotNull(list.getChildAt(0).findViewById(R.id.video_list_item_directors));

        // The filter panel sits above the list and opens and closes with the toggle.
        View toggle = movies.findViewById(R.id.tv_toggle_filter);
        // The panel is the first child of the container, above the list, and starts hidden.
        View panel = ((LinearLayout) movies.findViewById(R.id.main_container)).getChildAt(0);
        assertEquals(View.GONE, panel.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A region asks the server again for the channel's videos of that region.
        Ui.findText(panel, "美国").performClick();
        // The list is looked up again by id, so the checks hold whether or not the region answer
        // replaces the list view.
        ListView american = (ListView) movies.findViewById(R.id.lv_video_list);
        Ui.waitFor(() -> Ui.ended(american));
        // Of the three films only one is of this region.
        assertEquals(1, Ui.rows(american).getCount());
        assertEquals("星际远航", ((VideoInfo) Ui.rows(american).getItem(0)).getTitle());

        // No Korean films: the empty view shows.
        Ui.findText(panel, "韩国").performClick();
        final View empty = movies.findViewById(R.id.tv_empty);
        // The empty view is awaited because ended never returns true on an empty list.
        Ui.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, Ui.rows(american).getCount());
        toggle.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Series show their episodes, variety shows their hosts.
        VideoChannelActivity series = open(main, "电视剧");
        ListView seriesList = (ListView) series.findViewById(R.id.lv_video_list);
        Ui.waitFor(() -> Ui.ended(seriesList));
        // Series rows carry episode info in place of the movie's directors.
        assertNotNull(seriesList.getChildAt(0).findViewById(R.id.video_list_item_chapter_info));
        assertNull(seriesList.getChildAt(0).findViewById(R.id.video_list_item_directors));
        VideoChannelActivity variety = open(main, "综艺");
        ListView varietyList = (ListView) variety.findViewById(R.id.lv_video_list);
        Ui.waitFor(() -> Ui.ended(varietyList));
        // Variety rows carry the host field.
        assertNotNull(varietyList.getChildAt(0).findViewById(R.id.video_list_item_emcee));
    }

    /** Taps the channel cell titled title on the channel tab. */
    private static VideoChannelActivity open(MainActivity main, String title) throws Exception {
        Ui.tap(main, title);
        return AppStart.next(main);
    }
}
