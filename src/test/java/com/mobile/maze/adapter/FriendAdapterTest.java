package com.mobile.maze.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.view.FriendGroundListView;
import com.mobile.maze.view.FriendVipListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendAdapterTest {

    /** Runs the main looper (and its frames) until the condition holds; requests run on their own threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void friendTabShowsVipAndOtherFriendsAndItsBadgeOnlyUntilFirstEntered() throws Exception {
        MainActivity main = AppStart.main();
        View friendTab = main.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_FRIEND);
        assertEquals(View.VISIBLE, friendTab.findViewById(R.id.newText).getVisibility());
        friendTab.performClick();
        assertEquals(MainActivity.INDEX_FRIEND, main.getTabHost().getCurrentTab());
        assertEquals(View.GONE, friendTab.findViewById(R.id.newText).getVisibility());

        final View friends = main.getTabHost().getCurrentView();
        // The pager makes both pages when it is laid out.
        await(() -> find(friends, FriendVipListView.class) != null && find(friends, FriendGroundListView.class) != null
                && find(friends, FriendVipListView.class).getChildCount() >= 2
                && find(friends, FriendGroundListView.class).getChildCount() >= 2);
        FriendVipListView vip = find(friends, FriendVipListView.class);
        FriendGroundListView ground = find(friends, FriendGroundListView.class);
        assertEquals("小鱼儿", ((TextView) vip.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        assertTrue(((TextView) vip.getChildAt(0).findViewById(R.id.description)).getText().length() > 0);
        assertTrue(((TextView) ground.getChildAt(0).findViewById(R.id.res_number)).getText().length() > 0);

        MainActivity again = AppStart.main();
        assertEquals(View.GONE, again.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_FRIEND)
                .findViewById(R.id.newText).getVisibility());
    }
}
