/*
 * Opens the main screen, switches to the friend tab and has the engine send a track broadcast. It
 * then waits until the analytics log holds all three events: the launch, the tab click and the
 * game click.
 */
package com.mobile.maze.track;

import com.mobile.maze.AppStart;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.rensabex.test.JniTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackReceiverTest {

    /** Whether the analytics SDK's stand-in got the event. */
    private static boolean tracked(String event) {
        // Events are read back from the log under the analytics tag; a message counts if it ends
        // with " event " followed by the event name.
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
        // Selecting the friend tab is what produces the click_tab/friend/ event.
        main.getTabHost().setCurrentTab(MainActivity.INDEX_FRIEND);
        // The game engine sends its events as com.mobile.maze.action.TRACK broadcasts.
        ((JniTest) JniTest.getInstance()).sendTrack("plane", "click", "start_game");
        Ui.waitFor(() -> tracked("app/launch_method/start") && tracked("click_tab/friend/")
                && tracked("plane/click/start_game"));
    }
}
