package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.R;
import com.rensabex.test.JniTest;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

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
    public void engineScoreIsRankedByTheServerWithTheUsersOwnRowMarked() throws Exception {
        MainActivity main = AppStart.main();
        main.findViewById(R.id.game).performClick();
        GameActivity game = AppStart.next(main);
        assertNotNull(find(game.findViewById(R.id.body_frame), Cocos2dxGLSurfaceView.class));
        final View rankView = game.findViewById(R.id.game_rank_view);
        assertEquals(View.GONE, rankView.getVisibility());

        // The engine reports a score as it does at a game's end.
        ((JniTest) JniTest.getInstance()).GetGameRank(70000.0);
        final ListView ranks = (ListView) game.findViewById(R.id.game_rank_list);
        await(() -> rankView.getVisibility() == View.VISIBLE && ranks.getChildCount() >= 4
                && ((ColorDrawable) ranks.getChildAt(2).getBackground()) != null);

        // 152000, 98000, then the user's 70000 ahead of 64000.
        View own = ranks.getChildAt(2);
        assertEquals("3", ((TextView) own.findViewById(R.id.rank_item_position)).getText().toString());
        assertEquals("70000", ((TextView) own.findViewById(R.id.rank_item_score)).getText().toString());
        assertEquals(game.getResources().getColor(R.color.rank_item_bg_selected),
                ((ColorDrawable) own.getBackground()).getColor());
        assertEquals("64000", ((TextView) ranks.getChildAt(3).findViewById(R.id.rank_item_score)).getText().toString());
    }
}
