/*
 * Runs the around tab of the main activity against the content server. The timeline loads in full,
 * a timed refresh finds items the app lacks and shows their count on the tab badge, and a pull on
 * the list applies them. The pull helper fakes a downward drag from near the top so the list's
 * pull-to-refresh header takes it.
 */
package com.mobile.maze.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.widget.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AroundViewTest {

    private static void pull(PullToRefreshListView list) {
        long now = SystemClock.uptimeMillis();
        // One gesture: all events share the down time, then ten moves step 30 pixels from y 30 to
        // 300 with rising event times, then a lift at 300, a 290-pixel drag in all.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 300; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void timelineLoadsToItsEndNewItemsRaiseTheBadgeAndAPullAppliesThem() throws Exception {
        MainActivity main = AppStart.main();
        View aroundTab = main.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_AROUND);
        aroundTab.performClick();
        View around = main.getTabHost().getCurrentView();
        final PullToRefreshListView list = Ui.find(around, PullToRefreshListView.class);
        // The list wraps its adapter to add header and footer views, so counts are read from the
        // wrapped adapter, which holds only the items.
        final ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The server's twelve timeline items, then the end of the list asks for more and gets none.
        Ui.checkThenWaitFor(() -> adapter.getCount() >= 12 && list.getChildCount() >= 2);
        // The loading overlay (the view's last child, over the list) is gone.
        assertEquals(View.GONE, ((ViewGroup) around).getChildAt(2).getVisibility());
        // Selecting the position one past the last item scrolls to the footer at the end.
        list.setSelection(adapter.getCount());
        Ui.checkThenWaitFor(() -> adapter.getCount() == 12);

        // Two items the app has not seen yet (taken off its list): the timed refresh, every 3
        // minutes while the screen is shown, finds them.
        ApkStore.getStore(main).getAroundItems().subList(0, 2).clear();
        ((BaseAdapter) adapter).notifyDataSetChanged();
        // Each check scrolls up by one list height until the first item is at the top, before the
        // timed refresh runs.
        Ui.checkThenWaitFor(() -> {
            list.scrollListBy(-list.getHeight());
            return list.getFirstVisiblePosition() == 0;
        });
        final TextView badge = (TextView) aroundTab.findViewById(R.id.newAroundItemIndicator);
        // Advances the main-thread clock three minutes so the scheduled refresh runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Ui.checkThenWaitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the number of new items, 2 here.
        assertEquals("2", badge.getText().toString());

        // A pull applies them and tells how many were found.
        pull(list);
        // The pull puts the two items back, so the count returns to 12, and the badge is cleared.
        Ui.checkThenWaitFor(() -> adapter.getCount() == 12);
        assertEquals(View.GONE, badge.getVisibility());
        // The header text is the find_res string formatted with the number found, 2.
        assertEquals(main.getString(R.string.find_res, 2),
                ((TextView) around.findViewById(R.id.refresh_header_textView)).getText().toString());

        // Without a network a pull only says so.
        Plays.network(-1, 0);
        pull(list);
        assertEquals(main.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());
    }
}
