/*
 * Builds a BothHandsPlayController on a plain activity and records the commands it sends to a
 * PlayerEvent. It checks that taps and volume keys are ignored until play is enabled. After that,
 * the controls and battery level show, and volume, seek, pause and resume commands go out in
 * order.
 */
package com.solletia.plugin.core.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mobile.maze.R;
import com.solletia.player.core.player.PlayerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BothHandsPlayControllerTest {

    @Test
    public void controllerFollowsThePlayerAndSendsCommands() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BothHandsPlayController controller = new BothHandsPlayController(activity);
        final List<String> commands = new ArrayList<String>();
        // Only the commands matter, so buffering text is a no-op, and seek records the time but
        // not the direction.
        controller.onPlayerEvent(new PlayerEvent() {
            public void setVolume(int volume) { commands.add("volume " + volume); }
            public void resumeFromPause() { commands.add("resume"); }
            public void onSeek(int time, int direction) { commands.add("seek " + time); }
            public void pausePlay() { commands.add("pause"); }
            public void showBufferingText() { }
        });
        View root = controller.createView();
        View controls = root.findViewById(R.id.control_layout);
        // One up event at (10, 10) stands for a confirmed single tap and is reused for both taps.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);

        // Set up as BasePlayerActivity does: max volume 15, volume 7, battery 57%.
        controller.setPlayEnabled(false);
        controller.onBufferChanged(15);
        controller.onSecondaryProgress(7);
        controller.onProgressChanged(57);
        // Before the player is prepared, taps and volume keys do nothing.
        controller.onSingleTapConfirmed(tap);
        assertEquals(View.GONE, controls.getVisibility());
        // false leaves the volume key unhandled while play is disabled.
        assertFalse(controller.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP));

        controller.setPlayEnabled(true);
        controller.showPlaying();
        controller.onSingleTapConfirmed(tap);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals("57%", ((TextView) root.findViewById(R.id.battery_info)).getText().toString());
        // With volume 7 of a maximum 15, one press up sends volume 8.
        assertTrue(controller.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP));

        controller.setDuration(600000);
        controller.setCurrentPosition(100000);
        // Forward from 100000 ms of a 600000 ms video sends seek 115000, a step of 15000 ms.
        root.findViewById(R.id.control_forward).performClick();
        // While shown as playing, the play/pause button sends pause; after showPaused the same
        // button sends resume.
        root.findViewById(R.id.control_play_pause).performClick();
        controller.showPaused();
        root.findViewById(R.id.control_play_pause).performClick();
        // Commands arrive in order: volume from the key, seek from forward, then pause and resume.
        assertEquals("[volume 8, seek 115000, pause, resume]", commands.toString());
    }
}
