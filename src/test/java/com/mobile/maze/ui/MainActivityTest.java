/*
 * Drives the home screen and a returning user's start screen. MainActivity must show five tabs in
 * a fixed order and close only on the second back press. StartActivity must show version 1.0 and
 * request the launcher shortcut on its first launch only. shortcuts reads the application's
 * recorded broadcasts, which pile up across launches within one test, so counting them after a
 * second launchAgain shows whether another request was sent.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.MySettings;
import com.mobile.maze.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches the start screen as a returning user and lets its clock run. */
    private static StartActivity launchAgain() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppStart.settle(300);
        return start;
    }

    /**
     * Keeps only the launcher's INSTALL_SHORTCUT broadcasts out of everything the application has
     * sent so far in this test.
     */
    private static List<Intent> shortcuts() {
        List<Intent> shortcuts = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts.add(intent);
            }
        }
        return shortcuts;
    }

    @Test
    public void laterLaunchShowsTheVersionThenFiveTabsInOrderAndBackTwiceCloses() throws Exception {
        MainActivity main = AppStart.main();
        TabWidget tabs = main.getTabHost().getTabWidget();
        int[] titles = {R.string.main_tab_recommend, R.string.main_tab_channel, R.string.main_tab_subject,
                R.string.main_tab_around, R.string.main_tab_friend};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab view holds its label in R.id.text; tab i must read titles[i], so tab 0
            // shows the recommend title and tab 4 the friend title.
            TextView text = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text);
            assertEquals(main.getString(titles[i]), text.getText().toString());
        }

        // The first back press only shows the exit toast; the activity must stay open until the
        // second press.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exist_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The start screen shows the version, and the launcher shortcut is asked for once only.
        StartActivity start = launchAgain();
        assertEquals(start.getString(R.string.version_text, "1.0"),
                ((TextView) start.findViewById(R.id.version_text)).getText().toString());
        assertEquals(1, shortcuts().size());
        assertEquals(start.getString(R.string.app_name),
                shortcuts().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The flag must be set after the first request; the second launchAgain below must then
        // leave the shortcut count at one.
        assertTrue(MySettings.getInstance(start).hasCreateShortCut());
        launchAgain();
        assertEquals(1, shortcuts().size());
    }
}
