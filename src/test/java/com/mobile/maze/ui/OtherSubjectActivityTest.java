package com.mobile.maze.ui;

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
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.view.OtherSubjectListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherSubjectActivityTest {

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
    public void newSubjectBadgeShowsUntilTheTabOpensItsListOfSubjects() throws Exception {
        MainActivity main = AppStart.main();
        final View badge = main.getTabHost().getTabWidget().getChildTabViewAt(MainActivity.INDEX_SUBJECT)
                .findViewById(R.id.newSubjectIndicator);
        // Nothing was seen before this first start, so the server's first subject is new.
        await(() -> badge.getVisibility() == View.VISIBLE);

        main.getTabHost().setCurrentTab(MainActivity.INDEX_SUBJECT);
        assertEquals(View.GONE, badge.getVisibility());
        OtherSubjectActivity subjects = (OtherSubjectActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(View.GONE, subjects.findViewById(R.id.title).getVisibility());
        final View page = subjects.getWindow().getDecorView();
        await(() -> find(page, OtherSubjectListView.class) != null
                && find(page, OtherSubjectListView.class).getChildCount() >= 2);
        OtherSubjectListView list = find(page, OtherSubjectListView.class);
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.subject_list_item_name)).getText().toString();
        assertEquals("动漫专题", name);

        row.performClick();
        Intent intent = shadowOf((Activity) subjects).getNextStartedActivity();
        assertEquals(MoreVideoAcivitiy.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, ((VideoCategory) intent.getParcelableExtra("key_video_category")).getTitle());
        assertEquals("from_tab", intent.getStringExtra("key_track_category"));
    }
}
