package com.mobile.maze.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.ChannelItem;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.VideoChannelActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsViewTest {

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
    public void channelTabListsTheServersChannelsThreeARowAndATapOpensOne() throws Exception {
        MainActivity main = AppStart.main();
        main.getTabHost().setCurrentTab(MainActivity.INDEX_CHANNEL);
        final ChannelsView channels = find(main.getTabHost().getCurrentView(), ChannelsView.class);
        // Eight channels make three rows.
        await(() -> channels.getAdapter().getCount() == 3 && channels.getChildCount() == 3);

        ViewGroup row = (ViewGroup) channels.getChildAt(0);
        assertEquals("电影", ((TextView) row.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        ViewGroup last = (ViewGroup) channels.getChildAt(2);
        assertEquals(View.VISIBLE, last.getChildAt(2).getVisibility());

        row.getChildAt(2).performClick();
        Intent intent = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(VideoChannelActivity.class.getName(), intent.getComponent().getClassName());
        ChannelItem channel = intent.getParcelableExtra("extra_channel_item");
        assertEquals(((TextView) row.getChildAt(2).findViewById(R.id.tv_title)).getText().toString(),
                channel.getTitle());
    }
}
