/*
 * Checks the recommend view on the main activity's opening tab against the content server. The
 * banner gallery fills, home sections list four videos to a grid, a video icon opens the detail
 * activity and a section title opens the category list. A video in another section goes to the
 * player once the mobile-network dialog is confirmed. Intents are read from the main activity's
 * shadow.
 */
package com.mobile.maze.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeren.player.MainPlayActivity;
import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.MoreVideoAcivitiy;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.ui.VideoDetailActivity;
import com.mobile.maze.widget.FocusImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendViewVideoTest {

    @Test
    public void bannerAndSectionsFromTheServerOpenDetailAndCategory() throws Exception {
        final MainActivity main = AppStart.main();
        // No tab is selected first, so the current view is the tab the activity opens on.
        final RecommendViewVideo recommend = Ui.find(main.getTabHost().getCurrentView(), RecommendViewVideo.class);
        final ListView list = Ui.find(recommend, ListView.class);
        final FocusImageView banner = Ui.find(recommend, FocusImageView.class);
        // The banner header and the server's three home sections (the footer follows them until the
        // next page comes back empty).
        Ui.waitFor(() -> list.getAdapter().getCount() >= 4 && list.getChildCount() >= 2
                && Ui.find(banner, android.widget.Gallery.class).getAdapter().getCount() > 0);

        // Child 0 is the banner header, so child 1 is the first section.
        ViewGroup section = (ViewGroup) list.getChildAt(1);
        assertEquals("本周热播", ((TextView) section.findViewById(R.id.title)).getText().toString());
        ViewGroup grid = (ViewGroup) section.findViewById(R.id.recommend_video_grid_view);
        // Each section shows four videos in its grid.
        assertEquals(4, grid.getChildCount());
        assertEquals("长安故事", ((TextView) grid.getChildAt(0).findViewById(R.id.video_item_text_view)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.video_item_icon).performClick();
        Intent detail = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the first video's content id, v201.
        assertEquals("v201", detail.getStringExtra("content_id"));

        section.findViewById(R.id.recommend_video_title).performClick();
        Intent more = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(MoreVideoAcivitiy.class.getName(), more.getComponent().getClassName());
        assertEquals("本周热播", ((VideoCategory) more.getParcelableExtra("key_video_category")).getTitle());
        // The track category records that the list was opened from the recommend screen.
        assertEquals("from_recommend", more.getStringExtra("key_track_category"));

        // The second section's second video plays directly.
        list.setSelection(2);
        Ui.waitFor(() -> list.getFirstVisiblePosition() == 2);
        ViewGroup second = (ViewGroup) list.getChildAt(0).findViewById(R.id.recommend_video_grid_view);
        second.getChildAt(1).findViewById(R.id.video_item_icon).performClick();
        // Off Wi-Fi (Robolectric's network is mobile), the player asks first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        Intent play = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(MainPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player, not the detail screen, gets the second section's second video id, v102.
        assertEquals("v102", play.getStringExtra("extra_content_id"));
    }
}
