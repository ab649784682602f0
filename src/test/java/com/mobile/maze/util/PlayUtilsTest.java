/*
 * Plays videos through the whole app against its content server and checks which activity each tap
 * starts and with what address. The network type is switched between steps. Each started intent is
 * read from the channel activity's shadow, so every getNextStartedActivity call takes one intent,
 * and a null afterwards shows that nothing was started. The helpers check the plug-in route by
 * resolving the intent through the package manager and the built-in route by its explicit
 * component and extras.
 */
package com.mobile.maze.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.mimeren.player.MainPlayActivity;
import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.BaseWebViewActivity;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.solletia.plugin.for_all.activity.PluginPlayerActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayUtilsTest {

    /**
     * Videos of the channels that play at a tap: a page address opens the web view, qvod: and
     * bdhd: go to the plug-in player, an http stream to the built-in player, and a javascript:
     * one that no script resolves times out with a toast and a report. On mobile data a dialog
     * asks first; with no network a toast says so and nothing opens.
     */
    @Test
    public void eachAddressGoesToItsPlayer() throws Exception {
        MainActivity main = AppStart.main();
        // With Wi-Fi set, no confirmation dialog stands between a tap and the started activity.
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        Activity funny = Plays.channel(main, "搞笑");
        Ui.tap(funny, "爆笑办公室");
        Intent page = shadowOf(funny).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://kk.video.example/page/v601.html", page.getStringExtra("EXTRAS_KEY_URL"));
        Ui.tap(funny, "萌宠日常");
        assertPlugin(shadowOf(funny).getNextStartedActivity(), "qvod://196608|116816C12726E88E5A441BF7F8598767E73FEB2B|v602_1.rmvb|");

        Activity charity = Plays.channel(main, "公益");
        Ui.tap(charity, "绿色家园");
        assertPlugin(shadowOf(charity).getNextStartedActivity(), "bdhd://196608|5D4895112C36FB7069370D8DFC2070EE|v701_1.rmvb|");

        Activity hot = Plays.channel(main, "热门");
        Ui.tap(hot, "深夜美食");
        assertBuiltin(shadowOf(hot).getNextStartedActivity());

        // The count of reports kept before the failing tap marks the index the new report will
        // take, so earlier reports do not affect the check.
        List<String> reports = ContentServer.start().getKept("/kuaikan/user/report.json");
        Ui.tap(hot, "街头热舞");
        // Advances the main-thread clock 20 seconds so the address lookup's timeout elapses
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(main.getString(R.string.toast_error_get_real_url), ShadowToast.getTextOfLatestToast());
        // The report reaches the server later than the toast, so its arrival is awaited on its
        // own.
        Ui.waitFor(() -> ContentServer.start().getKept("/kuaikan/user/report.json").size() > reports.size());
        String report = ContentServer.start().getKept("/kuaikan/user/report.json").get(reports.size());
        // The report is form-encoded, so the javascript address appears escaped; it carries
        // position 0 and the failed-JS-address state, and the trailing & keeps the state from
        // matching a longer number.
        assertTrue(report, report.contains("content_id=v501&url=javascript%3AkkPlay('v501_1')&position=0&state="
                + ApkStore.PLAY_STATE_FAILED_JS_ADDRESS + "&"));
        // A failed lookup starts no player.
        assertNull(shadowOf(hot).getNextStartedActivity());

        Plays.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA);
        Ui.tap(hot, "深夜美食");
        // On HSDPA the tap starts nothing until the dialog is answered.
        assertNull(shadowOf(hot).getNextStartedActivity());
        confirm(R.string.dlg_msg_other_play_no_wifi);
        assertBuiltin(shadowOf(hot).getNextStartedActivity());
        Ui.tap(funny, "萌宠日常");
        confirm(R.string.dlg_msg_qvod_play_3g);
        assertPlugin(shadowOf(funny).getNextStartedActivity(), "qvod://196608|116816C12726E88E5A441BF7F8598767E73FEB2B|v602_1.rmvb|");

        // -1 matches no connection type, so the app sees no network at all.
        Plays.network(-1, 0);
        Ui.tap(hot, "深夜美食");
        assertEquals(main.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hot).getNextStartedActivity());
    }

    private static void assertPlugin(Intent intent, String address) {
        assertEquals(address, intent.getDataString());
        // A qvod or bdhd intent has no explicit component; resolving it through the package
        // manager shows which declared activity takes the address.
        assertEquals(PluginPlayerActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    private static void assertBuiltin(Intent intent) {
        assertEquals(MainPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The built-in player gets the stream address and the video title as extras.
        assertEquals("http://media.video.example/media/v502_1.mp4", intent.getStringExtra(MainPlayActivity.EXTRA_URL));
        assertEquals("深夜美食", intent.getStringExtra(MainPlayActivity.EXTRA_TITLE));
    }

    /** The dialog shown last has the message; its OK button is tapped. */
    private static void confirm(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Comparing the message tells the two mobile-data warnings apart, since the built-in and
        // plug-in routes show different texts.
        assertEquals(dialog.getContext().getString(message),
                ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
        // Tapping OK lets the held-back play go ahead; the caller then reads the intent it
        // started.
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
    }
}
