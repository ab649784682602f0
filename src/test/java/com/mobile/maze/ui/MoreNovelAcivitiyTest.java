/*
 * Opens the 畅销小说 subject from the novel banner on the home screen and checks its detail list: the
 * title bar, the section header, and three novels with 都市之巅 second. openNovelSubject fetches the
 * banners through ApkStore and waits until the listener has delivered them. It then taps every
 * banner whose icon ends in banner_s7.png and hands back the screen that tap started.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.FocusImage;
import com.mobile.maze.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreNovelAcivitiyTest {

    @Test
    public void novelSubjectBannerOpensItsListWhichPagesToItsEnd() throws Exception {
        MainActivity main = AppStart.main();
        MoreNovelAcivitiy novels = openNovelSubject(main);

        ListView list = Ui.pageList(novels);
        assertEquals(novels.getString(R.string.subject_detail), Ui.text(novels, R.id.title_name));
        assertEquals("畅销小说", Ui.text(list, R.id.header_title));
        assertEquals(3, Ui.rows(list).getCount());
        assertEquals("都市之巅", ((NovelInfo) Ui.rows(list).getItem(1)).getTitle());
    }

    /** Taps the novel banner of the novel subject 畅销小说 and returns the screen it opens. */
    static MoreNovelAcivitiy openNovelSubject(MainActivity main) throws Exception {
        // Filled from the listener's callback, and final so both the callback and the wait
        // condition can read it.
        final List<FocusImage> banners = new ArrayList<FocusImage>();
        ApkStore.getStore(main).fetchBanner(2, new ApkStore.BannerChangedListener() {
            @Override
            public void onChanged(ArrayList<FocusImage> boxes) {
                banners.addAll(boxes);
            }
        });
        // Polls until the callback has added at least one banner; an empty delivery keeps the wait
        // going.
        Ui.waitFor(() -> !banners.isEmpty());
        for (FocusImage banner : banners) {
            if (banner.getIconUrl().endsWith("banner_s7.png")) {
                banner.handleClick(main);
            }
        }
        return AppStart.next(main);
    }
}
