/*
 * Reaches a play through the app's own screens: a tab click on MainActivity, a tap on a channel
 * and a tap on a video, with AppStart.next building each screen the tap started. It also sets the
 * shadow network the app sees and prepares the plug-in player's library files. dialog and service
 * poll through Ui.waitFor, which lets the app work between checks.
 */
package com.mobile.maze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.solletia.player.utils.CpuUtil;
import com.solletia.plugin.for_all.activity.PluginPlayerActivity;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helpers for reaching a play the way a user does: the home screen's channel tab, a channel
 * and a tap on a video of its list; the network the device is on.
 */
public final class Plays {

    private Plays() {
    }

    /** Opens the channels tab of the home screen, taps the channel and returns its screen. */
    public static Activity channel(MainActivity main, String name) throws Exception {
        // Tab index 1 is the channels tab. The tap is matched by text within the tab content view
        // only.
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        Ui.tap(main.getTabHost().getTabContentView(), name);
        return AppStart.next(main);
    }

    /** The device's network: a connected one of the type and subtype, or none for type -1. */
    public static void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A type below 0 clears the active network. Otherwise the network is connected and
        // available, of the given type and subtype.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Puts files named as the plug-in player's native libraries for this CPU in the app's native
     * library folder (data/lib, which Robolectric leaves unset), so the player finds them. The
     * player loads them only when its surface appears, which Robolectric never makes happen.
     */
    public static void pluginLibraries() throws IOException {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Robolectric leaves nativeLibraryDir unset, so it is pointed at dataDir/lib before the
        // files are made there.
        info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        File dir = new File(info.nativeLibraryDir);
        dir.mkdirs();
        for (String name : new String[] {"ffmpeg-", "player-"}) {
            // Empty files are enough because they are only found, never loaded. For example,
            // "ffmpeg-" gives lib, then ffmpeg-, then the CPU name returned by
            // CpuUtil.getCpuArch(), then .so.
            new File(dir, "lib" + name + CpuUtil.getCpuArch() + ".so").createNewFile();
        }
    }

    /**
     * Taps the video with the title in the list (none: the play was already asked for) and
     * opens the plug-in player with the intent the app sent.
     */
    public static PluginPlayerActivity pluginPlayer(Activity list, String title) throws Exception {
        if (title != null) {
            Ui.tap(list, title);
        }
        // Takes the last activity start from the list screen's queue, whether it came from the tap
        // above or from earlier.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PluginPlayerActivity.class, intent).setup().get();
    }

    /** Waits for the shown AlertDialog with the message. */
    public static AlertDialog dialog(int message) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // A one-element array lets the lambda hand its result back. If several shown dialogs
        // match, the last one in the shadow's list wins.
        AlertDialog[] found = new AlertDialog[1];
        Ui.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView view = (TextView) dialog.findViewById(android.R.id.message);
                // Dialogs without a message view, or hidden ones, are passed over.
                if (dialog.isShowing() && view != null && text.equals(view.getText().toString())) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the next start of the service class that the app asked for. */
    public static Intent service(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        Ui.waitFor(() -> {
            Intent intent;
            // Starts of other classes are taken from the queue while searching and are lost to
            // later callers, such as AppSystem.step.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
