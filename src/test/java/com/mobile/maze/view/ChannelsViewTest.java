/*
 * Opens the channel tab of the main activity and waits for the server's channels to fill the
 * ChannelsView three to a row. It checks the first title and that the last row's third cell is
 * shown. It then checks that tapping a cell starts the channel activity with that channel as a
 * parcelable extra.
 */
package com.mobile.maze.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.ChannelItem;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.ui.VideoChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsViewTest {

    @Test
    public void channelTabListsTheServersChannelsThreeARowAndATapOpensOne() throws Exception {
        MainActivity main = AppStart.main();
        main.getTabHost().setCurrentTab(MainActivity.INDEX_CHANNEL);
        final ChannelsView channels = Ui.find(main.getTabHost().getCurrentView(), ChannelsView.class);
        // Eight channels make three rows.
        Ui.waitFor(() -> channels.getAdapter().getCount() == 3 && channels.getChildCount() == 3);

        ViewGroup row = (ViewGroup) channels.getChildAt(0);
        // The first cell of the first row carries the first channel's title.
        assertEquals("电影", ((TextView) row.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        ViewGroup last = (ViewGroup) channels.getChildAt(2);
        // Eight channels fill rows of three, three and two, so this third cell holds no channel,
        // yet it is expected to be visible.
        assertEquals(View.VISIBLE, last.getChildAt(2).getVisibility());

        row.getChildAt(2).performClick();
        Intent intent = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(VideoChannelActivity.class.getName(), intent.getComponent().getClassName());
        ChannelItem channel = intent.getParcelableExtra("extra_channel_item");
        // The extra's title must equal the tapped cell's own title, tying the intent to the third
        // channel of the first row.
        assertEquals(((TextView) row.getChildAt(2).findViewById(R.id.tv_title)).getText().toString(),
                channel.getTitle());
    }
}
