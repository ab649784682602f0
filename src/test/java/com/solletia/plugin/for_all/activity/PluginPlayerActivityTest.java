/*
 * Plays one user path through the plug-in player in three stages, each on a network set by
 * Plays.network: Wi-Fi without libraries, 3G with libraries and mounted storage, then Wi-Fi again.
 * Later stages reuse what earlier ones set up (the installed libraries, the P2P engine, the main
 * activity and the funny channel), so the stages cannot be reordered.
 */
package com.solletia.plugin.for_all.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.solletia.player.core.p2p.P2pService;
import com.solletia.plugin.core.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A qvod video tapped in its channel opens the plug-in player. Without its native libraries
     * the player shows the processor notice and closes. With them on the device (files that the
     * player loads only once its surface exists, which never happens here) it starts the P2P
     * engine; a bdhd video is converted by the server into the engine's address, which is checked
     * for space and network: on 3G the player asks (an unconverted address would play at once),
     * and on permission sends its start statistics, marked offline; on Wi-Fi a qvod video's
     * statistics are posted to the server.
     */
    @Test
    public void checksThenSendsStatisticsOrShowsTheCpuNotice() throws Exception {
        MainActivity main = AppStart.main();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        Activity funny = Plays.channel(main, "搞笑");
        PluginPlayerActivity player = Plays.pluginPlayer(funny, "萌宠日常");
        Plays.dialog(R.string.cpu_incompatible).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, after which the player must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());

        Plays.pluginLibraries();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Plays.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA);
        Activity charity = Plays.channel(main, "公益");
        Ui.tap(charity, "绿色家园");
        // Confirms the dialog that tapping the video opens, found by its positive button id.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        Plays.pluginPlayer(charity, null);
        Plays.dialog(R.string.is_permit_3g).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The P2P engine must report state 1 once playing on 3G is permitted.
        assertEquals(1, P2pService.getInstance(app).getState());
        Intent stat = Plays.service(StatService.class);
        // The default here is true, so the extra must be present and false.
        assertFalse(stat.getBooleanExtra("stat_need_post", true));

        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        // Baseline of kept reports, so the final wait passes only on a new post.
        int posted = ContentServer.start().getKept("/report/").size();
        Plays.pluginPlayer(funny, "萌宠日常");
        stat = Plays.service(StatService.class);
        // The default here is false, so only a present true passes.
        assertTrue(stat.getBooleanExtra("stat_need_post", false));
        // Runs the service with the captured intent, then polls until the server has kept more
        // reports than the baseline.
        Robolectric.buildService(StatService.class, stat).create().startCommand(0, 1);
        Ui.waitFor(() -> ContentServer.start().getKept("/report/").size() > posted);
    }
}
