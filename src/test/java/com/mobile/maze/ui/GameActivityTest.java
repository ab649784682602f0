/*
 * Opens the game screen, has the engine report a score of 70000, and checks the ranking list the
 * server sends back. The user's row must sit third, between 98000 and 64000, with the selected
 * background colour. The rank view is hidden until the score is reported.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.rensabex.test.JniTest;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void engineScoreIsRankedByTheServerWithTheUsersOwnRowMarked() throws Exception {
        MainActivity main = AppStart.main();
        main.findViewById(R.id.game).performClick();
        GameActivity game = AppStart.next(main);
        // The engine's GL surface view must be inside the body frame.
        assertNotNull(Ui.find(game.findViewById(R.id.body_frame), Cocos2dxGLSurfaceView.class));
        final View rankView = game.findViewById(R.id.game_rank_view);
        // The rank view stays hidden until a score is reported.
        assertEquals(View.GONE, rankView.getVisibility());

        // The engine reports a score as it does at a game's end.
        ((JniTest) JniTest.getInstance()).GetGameRank(70000.0);
        final ListView ranks = (ListView) game.findViewById(R.id.game_rank_list);
        // The wait needs four laid-out rows and a colour background on the third row, the user's,
        // before their contents are read.
        Ui.waitFor(() -> rankView.getVisibility() == View.VISIBLE && ranks.getChildCount() >= 4
                && ((ColorDrawable) ranks.getChildAt(2).getBackground()) != null);

        // 152000, 98000, then the user's 70000 ahead of 64000.
        View own = ranks.getChildAt(2);
        assertEquals("3", ((TextView) own.findViewById(R.id.rank_item_position)).getText().toString());
        assertEquals("70000", ((TextView) own.findViewById(R.id.rank_item_score)).getText().toString());
        // The user's row has the selected background colour.
        assertEquals(game.getResources().getColor(R.color.rank_item_bg_selected),
                ((ColorDrawable) own.getBackground()).getColor());
        assertEquals("64000", ((TextView) ranks.getChildAt(3).findViewById(R.id.rank_item_score)).getText().toString());
    }
}
