package com.mobile.maze.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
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
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.widget.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AroundViewTest {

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

    private static void pull(PullToRefreshListView list) {
        long now = SystemClock.uptimeMillis();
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
        final PullToRefreshListView list = find(around, PullToRefreshListView.class);
        final ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The server's twelve timeline items, then the end of the list asks for more and gets none.
        await(() -> adapter.getCount() >= 12 && list.getChildCount() >= 2);
        // The loading overlay (the view's last child, over the list) is gone.
        assertEquals(View.GONE, ((ViewGroup) around).getChildAt(2).getVisibility());
        list.setSelection(adapter.getCount());
        await(() -> adapter.getCount() == 12);

        // Two items the app has not seen yet (taken off its list): the timed refresh, every 3
        // minutes while the screen is shown, finds them.
        ApkStore.getStore(main).getAroundItems().subList(0, 2).clear();
        ((BaseAdapter) adapter).notifyDataSetChanged();
        await(() -> {
            list.scrollListBy(-list.getHeight());
            return list.getFirstVisiblePosition() == 0;
        });
        final TextView badge = (TextView) aroundTab.findViewById(R.id.newAroundItemIndicator);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // A pull applies them and tells how many were found.
        pull(list);
        await(() -> adapter.getCount() == 12);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(main.getString(R.string.find_res, 2),
                ((TextView) around.findViewById(R.id.refresh_header_textView)).getText().toString());

        // Without a network a pull only says so.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(list);
        assertEquals(main.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());
    }
}
