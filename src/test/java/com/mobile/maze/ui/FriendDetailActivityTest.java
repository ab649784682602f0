/*
 * Opens friend pages from the friend tab's lists and checks each one. A VIP from the first list
 * shows a header with the friend's share count above the videos; someone from the second list
 * shows no header and has novels on the second tab. A second test starts the screen with no friend
 * in the intent and expects a toast and a finish. open, scrollTo and shownList all poll in the
 * same way, waiting until the lazily loaded lists have the rows they need before acting.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.FriendInfo;
import com.mobile.maze.widget.TabViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendDetailActivityTest {

    @Test
    public void friendPageShowsTheFriendsVideosAndNovelsAndAVipHeader() throws Exception {
        MainActivity main = AppStart.main();
        // Index 4 selects the tab whose lists hold the friends.
        main.getTabWidget().getChildTabViewAt(4).performClick();

        // A VIP from the top list: the header, then the three videos the friend shared.
        FriendDetailActivity vip = open(main, "小鱼儿");
        assertEquals("小鱼儿", Ui.text(vip, R.id.title_name));
        ListView videos = shownList(vip);
        // Three video rows; the header sits outside the adapter's rows.
        assertEquals(3, Ui.rows(videos).getCount());
        assertEquals("小鱼儿", Ui.text(videos, R.id.nick_name));
        // The header's count must match the three rows shared.
        assertEquals(vip.getString(R.string.vip_total_res, 3), Ui.text(videos, R.id.res_number));
        Ui.waitFor(() -> Ui.findText(videos, "家有儿女") != null);

        // Someone from the ground list: no header; the novel tab holds the novels.
        ((TabViewPager) main.getTabHost().getCurrentView()).getTabWidget().getChildTabViewAt(1).performClick();
        FriendDetailActivity reader = open(main, "木木");
        // A null lookup shows that this page has no header.
        assertNull(shownList(reader).findViewById(R.id.res_number));
        ((TabViewPager) reader.findViewById(R.id.tab_pager)).getTabWidget()
                .getChildTabViewAt(1).performClick();
        ListView novels = shownList(reader);
        assertEquals(3, Ui.rows(novels).getCount());
        Ui.waitFor(() -> Ui.findText(novels, "剑来江湖") != null);
    }

    @Test
    public void missingFriendGivesTheInvalidIdToastAndCloses() {
        FriendDetailActivity screen = Robolectric.buildActivity(FriendDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class))
                .setup().get();
        assertEquals(screen.getString(R.string.invalid_person_id), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Taps the row of the friend with this nickname on the friend tab's page shown. */
    private static FriendDetailActivity open(MainActivity main, String nickName) throws Exception {
        View tab = main.getTabHost().getCurrentView();
        // Both checks share one wait because scrolling can load more rows; it is retried on each
        // poll until the friend's row is found and laid out.
        Ui.waitFor(() -> scrollTo(tab, nickName) && Ui.findText(tab, nickName) != null);
        Ui.tap(Ui.findText(tab, nickName));
        return AppStart.next(main);
    }

    /** Scrolls the lists under view to the friend with this nickname; whether one has the friend. */
    private static boolean scrollTo(View view, String nickName) {
        boolean found = false;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            BaseLazyLoadAdapter rows = Ui.rows(list);
            // Stops at the first loading position, since later positions hold no item yet.
            for (int i = 0; i < rows.getCount() && !rows.isLoadingPosition(i); i++) {
                Object item = rows.getItem(i);
                if (item instanceof FriendInfo && nickName.equals(((FriendInfo) item).getNickName())) {
                    // Header views come before the adapter rows, so the position is offset by
                    // their count; for example, one header and item 2 give selection 3.
                    list.setSelection(list.getHeaderViewsCount() + i);
                    found = true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches every child, so a friend who appears in several lists is scrolled to in
                // each.
                found |= scrollTo(((ViewGroup) view).getChildAt(i), nickName);
            }
        }
        return found;
    }

    /** The list on the page shown, once paged to its end. */
    private static ListView shownList(FriendDetailActivity screen) throws Exception {
        View root = screen.findViewById(R.id.pager);
        // The list may be added to the pager later, so the test waits for one to exist.
        Ui.waitFor(() -> Ui.find(root, ListView.class) != null);
        ListView list = Ui.find(root, ListView.class);
        // Waits until the list has paged to its end, so counts include every row.
        Ui.waitFor(() -> Ui.ended(list));
        return list;
    }
}
