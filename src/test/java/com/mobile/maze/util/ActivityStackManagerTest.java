/*
 * Checks ActivityStackManager's static stack. The order of add and remove decides which activity
 * getTheLastActvity returns, and finish finishes every held activity and empties the stack.
 * jumpToMainActivityIfNeeded starts MainActivity only when the given activity is alone on the
 * stack, and finishes that activity either way. Because the stack is static and outlives each
 * test, emptyStack clears it before every test.
 */
package com.mobile.maze.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    private Activity newActivity() {
        // Created only, not started or resumed, which is enough to be held, finished and checked
        // with isFinishing.
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Before
    public void emptyStack() {
        ActivityStackManager.finish();
    }

    @Test
    public void lastAddedIsTopAndFinishEmptiesTheStack() {
        assertNull(ActivityStackManager.getTheLastActvity());
        assertFalse(ActivityStackManager.hasActivityStarted());
        Activity first = newActivity();
        Activity second = newActivity();
        ActivityStackManager.add(first);
        ActivityStackManager.add(second);
        assertSame(second, ActivityStackManager.getTheLastActvity());
        // Removing the top exposes the activity added before it.
        ActivityStackManager.remove(second);
        assertSame(first, ActivityStackManager.getTheLastActvity());
        // second is added back so finish acts on two activities.
        ActivityStackManager.add(second);

        ActivityStackManager.finish();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertEquals(0, ActivityStackManager.getActivityCount());
    }

    @Test
    public void backOpensMainOnlyFromTheOnlyScreen() {
        Activity only = newActivity();
        ActivityStackManager.add(only);
        ActivityStackManager.jumpToMainActivityIfNeeded(only);
        Intent main = Shadows.shadowOf(only).getNextStartedActivity();
        // The class is compared by name, as the component the stack manager started.
        assertEquals("com.mobile.maze.ui.MainActivity", main.getComponent().getClassName());
        assertTrue(only.isFinishing());

        Activity below = newActivity();
        Activity top = newActivity();
        // The stack is emptied between the two cases, so the first case's activity does not count
        // as one below.
        ActivityStackManager.finish();
        ActivityStackManager.add(below);
        ActivityStackManager.add(top);
        ActivityStackManager.jumpToMainActivityIfNeeded(top);
        // With another activity below, no MainActivity is started, yet top is still finished.
        assertNull(Shadows.shadowOf(top).getNextStartedActivity());
        assertTrue(top.isFinishing());
    }
}
