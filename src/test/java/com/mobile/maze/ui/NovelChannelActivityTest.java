/*
 * Starts NovelChannelActivity by an explicit intent from the home screen and checks its hot novel
 * list. Once Ui.ended reports the list finished, there must be six rows, with 都市之巅 then 九天神域 first
 * and the rank label shown only on the top three.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.NovelInfo;
import com.mobile.maze.view.HotListViewNovel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NovelChannelActivityTest {

    /** Opened by an explicit intent, the novel hot list shows the server's novels, most read first. */
    @Test
    public void showsTheServersHotNovelsWithTheTopThreeLabelled() throws Exception {
        MainActivity main = AppStart.main();
        main.startActivity(new Intent(main, NovelChannelActivity.class));
        NovelChannelActivity channel = AppStart.next(main);
        assertEquals(channel.getString(R.string.title_novel), Ui.text(channel, R.id.title_name));

        ListView list = Ui.find(channel.findViewById(R.id.view_root), HotListViewNovel.class);
        Ui.waitFor(() -> Ui.ended(list));
        assertEquals(6, Ui.rows(list).getCount());
        assertEquals("都市之巅", ((NovelInfo) Ui.rows(list).getItem(0)).getTitle());
        assertEquals("九天神域", ((NovelInfo) Ui.rows(list).getItem(1)).getTitle());
        // getView with a null convertView builds a fresh row from the adapter; row 2 is the last
        // labelled one and row 3 the first without a label, which pins the top-three boundary.
        assertEquals(View.VISIBLE, Ui.rows(list).getView(2, null, list).findViewById(R.id.lable).getVisibility());
        assertEquals(View.GONE, Ui.rows(list).getView(3, null, list).findViewById(R.id.lable).getVisibility());
    }
}
