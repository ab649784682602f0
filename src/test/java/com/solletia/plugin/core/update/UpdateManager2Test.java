package com.solletia.plugin.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mobile.maze.server.ContentServer;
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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateManager2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The plug-in entry keyed "<channel>_<cpu arch>" offers the upgrade; UpdateService downloads
     * it, checks its MD5 and opens the installer. The full version is the channel's entry. A
     * second check on the same day asks nothing.
     */
    @Test
    public void updatesAreChosenByChannelAndCpuAndDownloaded() throws Exception {
        UpdateManager2 manager = new UpdateManager2(app, new UpdateCallback() {
            public void showUpgradeDialog() {
                calls.add("upgrade");
            }

            public void showUpdateDialog() {
                calls.add("update");
            }
        });
        manager.checkUpgrade();
        await(new Callable<Object>() {
            public Object call() {
                return calls.isEmpty() ? null : calls;
            }
        });
        assertEquals("[upgrade]", calls.toString());

        manager.upgradePlugin();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("http://android.dl.player-service.example/android/plugin/QvodPlugin_"
                + CpuUtil.getCpuArch() + ".apk", service.getStringExtra("URL"));
        assertEquals(PluginPaths.getPluginApkFile(), service.getStringExtra("SAVE_PATH"));

        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent install = await(new Callable<Intent>() {
            public Intent call() {
                return Shadows.shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Uri.fromFile(new File(PluginPaths.getPluginApkFile())), install.getData());
        assertTrue(new File(PluginPaths.getPluginApkFile()).exists());

        manager.checkFullVersion();
        Intent full = await(new Callable<Intent>() {
            public Intent call() {
                return Shadows.shadowOf(app).getNextStartedService();
            }
        });
        assertEquals("http://android.dl.player-service.example/android/player/QvodPlayer.apk",
                full.getStringExtra("URL"));

        calls.clear();
        manager.checkUpgrade();
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", calls.toString());
    }

    /** Runs the main looper until the condition gives a value (the requests run on other threads). */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        assertNotNull("timed out", null);
        return null;
    }
}
