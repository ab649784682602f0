package com.mobile.maze.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobile.maze.AppStart;
import com.mobile.maze.ui.MainActivity;
import com.rensabex.test.JniTest;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackReceiverTest {

    /** Runs the main looper until the condition holds; the analytics wrapper works on its own thread. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    /** Whether the analytics SDK's stand-in got the event. */
    private static boolean tracked(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LorviRenAnalytics")) {
            if (item.msg.endsWith(" event " + event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenEventsAndTheEnginesTrackBroadcastsReachTheAnalytics() throws Exception {
        MainActivity main = AppStart.main();
        main.getTabHost().setCurrentTab(MainActivity.INDEX_FRIEND);
        // The game engine sends its events as com.mobile.maze.action.TRACK broadcasts.
        ((JniTest) JniTest.getInstance()).sendTrack("plane", "click", "start_game");
        await(() -> tracked("app/launch_method/start") && tracked("click_tab/friend/")
                && tracked("plane/click/start_game"));
    }
}
