/*
 * Opens the friends tab from the home screen. It checks the new badge before and after the first
 * visit, waits until both of the tab's lists have at least two rows, and checks the contents of
 * their first rows. A second AppStart.main in the same test then shows the badge stays gone, so
 * the first visit is stored beyond the activity.
 */
package com.mobile.maze.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.view.FriendGroundListView;
import com.mobile.maze.view.FriendVipListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendAdapterTest {

    @Test
    public void friendTabShowsVipAndOtherFriendsAndItsBadgeOnlyUntilFirstEntered() throws Exception {
        MainActivity main = AppStart.main();
        View friendTab = main.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_FRIEND);
        // Before the first visit the badge shows.
        assertEquals(View.VISIBLE, friendTab.findViewById(R.id.newText).getVisibility());
        friendTab.performClick();
        assertEquals(MainActivity.INDEX_FRIEND, main.getTabHost().getCurrentTab());
        assertEquals(View.GONE, friendTab.findViewById(R.id.newText).getVisibility());

        final View friends = main.getTabHost().getCurrentView();
        // The pager makes both pages when it is laid out.
        Ui.waitFor(() -> Ui.find(friends, FriendVipListView.class) != null && Ui.find(friends, FriendGroundListView.class) != null
                && Ui.find(friends, FriendVipListView.class).getChildCount() >= 2
                && Ui.find(friends, FriendGroundListView.class).getChildCount() >= 2);
        FriendVipListView vip = Ui.find(friends, FriendVipListView.class);
        FriendGroundListView ground = Ui.find(friends, FriendGroundListView.class);
        // The first VIP row carries this exact nickname and a non-empty description. The first row
        // of the other list has a non-empty res_number text.
        assertEquals("小鱼儿", ((TextView) vip.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        assertTrue(((TextView) vip.getChildAt(0).findViewById(R.id.description)).getText().length() > 0);
        assertTrue(((TextView) ground.getChildAt(0).findViewById(R.id.res_number)).getText().length() > 0);

        // A second activity, built in the same process after the visit, must not show the badge
        // again.
        MainActivity again = AppStart.main();
        assertEquals(View.GONE, again.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_FRIEND)
                .findViewById(R.id.newText).getVisibility());
    }
}
