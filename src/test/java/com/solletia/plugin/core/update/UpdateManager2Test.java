/*
 * Takes one plug-in upgrade from the player's dialog through UpdateService to the installer, then
 * uses a separate UpdateManager2 for the full-version check and a repeat upgrade check.
 * Plays.service hands back the intent started for a service, so its extras are checked before the
 * test runs the service by hand. The repeat check only means something after the first check has
 * run, so the steps cannot be reordered.
 */
package com.solletia.plugin.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.solletia.player.utils.CpuUtil;
import com.solletia.plugin.core.config.PluginPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateManager2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the UpdateCallback dialogs asked for, in order; the list stays empty when no dialog
     * is requested.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The plug-in player's daily check reads the server's cfg file and offers the upgrade keyed
     * "<channel>_<cpu arch>"; UpdateService downloads it with its progress notification, checks
     * its MD5 and opens the installer. The full version is the channel's entry. A second check on
     * the same day asks nothing.
     */
    @Test
    public void updatesAreChosenByChannelAndCpuAndDownloaded() throws Exception {
        MainActivity main = AppStart.main();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        Plays.pluginLibraries();
        Plays.pluginPlayer(Plays.channel(main, "搞笑"), "萌宠日常");
        Plays.dialog(R.string.upgrade_plugin).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent service = Plays.service(UpdateService.class);
        // The expected URL ends with CpuUtil.getCpuArch(), so it follows the processor of
        // whichever runtime runs the test.
        assertEquals("http://android.dl.player-service.example/android/plugin/QvodPlugin_"
                + CpuUtil.getCpuArch() + ".apk", service.getStringExtra("URL"));
        assertEquals(PluginPaths.getPluginApkFile(), service.getStringExtra("SAVE_PATH"));

        // Runs the service with the intent it was asked to start, using flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The download runs off the test thread, so the test polls until an activity start is
        // recorded before taking it.
        Ui.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(PluginPaths.getPluginApkFile())), install.getData());
        assertTrue(new File(PluginPaths.getPluginApkFile()).exists());
        // The notification can still change after the installer opens, so the test polls for
        // download_complete; after that, the bar must read 100.
        Ui.waitFor(() -> app.getString(R.string.download_complete).equals(
                ((TextView) notification().findViewById(R.id.notify_text)).getText().toString()));
        assertEquals(100, ((ProgressBar) notification().findViewById(R.id.notify_progress)).getProgress());

        UpdateManager2 manager = new UpdateManager2(app, new UpdateCallback() {
            public void showUpgradeDialog() {
                calls.add("upgrade");
            }

            public void showUpdateDialog() {
                calls.add("update");
            }
        });
        // This manager must start UpdateService again, this time for the full player apk.
        manager.checkFullVersion();
        Intent full = Plays.service(UpdateService.class);
        assertEquals("http://android.dl.player-service.example/android/player/QvodPlayer.apk",
                full.getStringExtra("URL"));

        // Cleared so that only what the repeat check asks for is counted.
        calls.clear();
        manager.checkUpgrade();
        // The pause gives background work time to finish. Idling then runs what that work posted
        // to the main looper, so any dialog request would reach calls before the assertion.
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", calls.toString());
    }

    /** The update notification's view as the status bar shows it. */
    private View notification() {
        // Looks up the notification under the fixed id 999999. apply inflates its RemoteViews so
        // the child views can be found by id.
        Notification notification = Shadows.shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999999);
        return notification.contentView.apply(app, null);
    }
}
