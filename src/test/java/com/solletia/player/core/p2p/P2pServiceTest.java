/*
 * Starts the P2P engine through P2pService three times in one test to check which tasks survive a
 * release. The played task is kept when cancel-on-exit is off and removed when it is on. Each
 * start registers a fresh listener and waits for its first state, 1, which counts as ready, so the
 * next start after a release must report ready again.
 */
package com.solletia.player.core.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mobile.maze.ui.Ui;
import com.solletia.player.core.p2p.service.NetTaskInfo;
import com.solletia.player.core.p2p.service.P2PJniWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P2pServiceTest {
    /**
     * Forty-character hashes that form the middle field of the qvod addresses below; the
     * controller looks tasks up by them.
     */
    private static final String KEPT = "1111111111111111111111111111111111111111";
    private static final String CANCELLED = "2222222222222222222222222222222222222222";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the engine and waits until its listeners hear that it is ready. */
    private P2pController start() throws Exception {
        P2pController controller = P2pService.getInstance(context);
        final List<Integer> states = new ArrayList<Integer>();
        controller.addListener(new P2PStateListener() {
            @Override
            public void onP2PStateChanged(int state) {
                states.add(state);
            }
        });
        Ui.waitFor(() -> !states.isEmpty());
        // Exactly one state, 1, must have arrived by then.
        assertEquals("[1]", states.toString());
        assertEquals(1, controller.getState());
        return controller;
    }

    @Test
    public void exitKeepsThePlayedTaskUnlessCancelled() throws Exception {
        P2pController controller = start();
        // Tasks are created through the native wrapper directly; the first field of each address
        // is the file length read back below.
        P2PJniWrapper.createTask("qvod://1048576|" + KEPT + "|kept.rmvb|", 3);
        P2PJniWrapper.createTask("qvod://2048|" + CANCELLED + "|gone.rmvb|", 3);
        NetTaskInfo task = controller.getTask(KEPT);
        assertEquals(1048576, task.filelen);
        // getTaskList with an empty string returns both tasks.
        assertEquals(2, controller.getTaskList("").size());

        // Leaving the player: the played task stays for later.
        controller.setPlayPath(KEPT);
        controller.setCancelOnExit(false);
        // Released with cancel-on-exit off, so the kept task must still be there after the next
        // start.
        P2pService.release();

        // Declining the mobile-network download: the played task goes with the player.
        controller = start();
        controller.setPlayPath(CANCELLED);
        controller.setCancelOnExit(true);
        P2pService.release();

        controller = start();
        // The first task survived both releases, while the second, played with cancel-on-exit set,
        // is gone.
        assertNotNull(controller.getTask(KEPT));
        assertNull(controller.getTask(CANCELLED));
        P2pService.release();
    }
}
