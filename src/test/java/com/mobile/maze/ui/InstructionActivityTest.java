/*
 * Checks the first-run guide. Every StartActivity launch goes to InstructionActivity until the
 * start button on the guide's last page is pressed. After that, a launch starts nothing at once.
 * launch builds and sets up a fresh StartActivity and returns the intent it started, or null when
 * it started none, so one test can launch several times and compare the results.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.mobile.maze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    private static Intent launch() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return Shadows.shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void guideShowsOnEachLaunchUntilItsLastPageLeadsToMain() {
        Intent guide = launch();
        assertEquals(InstructionActivity.class.getName(), guide.getComponent().getClassName());
        // Left before its end, the guide shows again on the next launch.
        assertEquals(InstructionActivity.class.getName(), launch().getComponent().getClassName());

        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.instruction_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps straight to the last of the five pages (index 4) without animation; idling the
        // main looper then runs the pending page-change work, so the start button is live before
        // it is clicked.
        pager.setCurrentItem(4, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.start_button).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // From now on the start screen shows its splash instead of the guide.
        assertNull(launch());
    }
}
