/*
 * Each test resets app state, puts the home screen on top of the task list, sets the network type
 * and starts the home screen, whose update check then runs against the local server. On wifi the
 * test follows the quiet download, the UpdateActivity intent and its install dialog, and then the
 * package-install VIEW intent. On mobile data it follows the ask dialog, the start of the download
 * service and the dialogs for the other answers. Both tests end by marking the UpdateInfo carried
 * under "update_info" as forced and handing it straight to MainActivity.onReceivedUpdate.
 */
package com.mobile.maze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.ctsdk.UpdateManager;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mobile.maze.AppStart;
import com.mobile.maze.AppSystem;
import com.mobile.maze.Plays;
import com.mobile.maze.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The client update check the home screen runs at start, against the local server, which offers
 * version 2.0 to this version 1.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppSystem.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        // the system's task list: the home screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mApp, MainActivity.class);
        // setTasks replaces the shadow's running tasks with this one task, before the home screen
        // starts and its update check runs.
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void onWifiTheUpdateDownloadsQuietlyThenInstallIsOffered() throws Exception {
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity main = AppStart.main();
        AppSystem.runs(CtsdkService.class);
        // A one-slot array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes each intent it returns, so polling again would lose it.
        Intent[] started = new Intent[1];
        AppSystem.until(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());

        Intent ready = started[0];
        // The activity is built from the captured intent, because the intent above only records
        // the start and does not create the screen.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, ready).setup().get();
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.client_update_downloaded_title, "2.0"),
                ((TextView) install.findViewById(R.id.dialog_title)).getText().toString());
        // The positive button installs: the update screen finishes and a VIEW intent typed as an
        // Android package is started.
        install.findViewById(R.id.dialog_positive_btn).performClick();
        AppSystem.until(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertTrue(update.isFinishing());
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());

        // the same package as a forced update: back leaves its install dialog up
        UpdateInfo forced = ready.getParcelableExtra("update_info");
        // The parcelable taken from the intent is changed in place; the dialog title still carries
        // version 2.0.
        forced.setForceUpdate(true);
        main.onReceivedUpdate(forced, UpdateManager.MODE_UPDATE);
        Dialog mustInstall = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.client_update_downloaded_title, "2.0"),
                ((TextView) mustInstall.findViewById(R.id.dialog_title)).getText().toString());
        // Back on a forced install dialog does not dismiss it.
        mustInstall.onBackPressed();
        assertTrue(mustInstall.isShowing());
    }

    @Test
    public void onMobileDataTheUserIsAskedAndAForcedUpdateCannotBeDeclinedIntoTheApp() throws Exception {
        Plays.network(ConnectivityManager.TYPE_MOBILE, 0);
        MainActivity main = AppStart.main();
        AppSystem.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.client_update_title),
                ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        AppSystem.step();
        ask.findViewById(R.id.dialog_positive_btn).performClick();
        // The download service is started with visibility true after the user agreed, unlike the
        // wifi case, which downloaded without asking.
        Intent download = shadowOf(mApp).getNextStartedService();
        assertEquals(CtsdkService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("visibility", false));
        assertFalse(ask.isShowing());

        // the other answers the check can hand to the home screen: none, and a forced update
        main.onReceivedUpdate(null, UpdateManager.MODE_NO_UPDATE);
        AppSystem.step();
        // A no-update answer with null info opens no new dialog, so the ask dialog is still the
        // latest.
        assertSame(ask, ShadowDialog.getLatestDialog());
        UpdateInfo forced = download.getParcelableExtra("update_info");
        forced.setForceUpdate(true);
        // With its buttons cleared, the forced update must show the app's own force labels checked
        // below.
        forced.getButtons().clear(); // an answer with no labels of its own gets the app's
        main.onReceivedUpdate(forced, UpdateManager.MODE_UPDATE);
        Dialog mustUpdate = ShadowDialog.getLatestDialog();
        mustUpdate.onBackPressed();
        assertTrue(mustUpdate.isShowing());
        assertEquals(mApp.getString(R.string.client_update_force_ok),
                ((TextView) mustUpdate.findViewById(R.id.dialog_positive_btn)).getText().toString());
        assertEquals(mApp.getString(R.string.client_update_force_cancel),
                ((TextView) mustUpdate.findViewById(R.id.dialog_negative_btn)).getText().toString());
        // Declining a forced update finishes the home screen instead of letting the user into the
        // app.
        mustUpdate.findViewById(R.id.dialog_negative_btn).performClick();
        assertTrue(main.isFinishing());
    }
}
