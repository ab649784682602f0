/*
 * Shows the client-update dialog for an update that is not forced, over a Robolectric-built
 * activity. It checks that both the back key and the negative button close the dialog while the
 * host activity keeps running. Each show call runs the main looper before reading the latest
 * dialog, so the dialog is up by then.
 */
package com.mobile.maze.util;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.mimeren.eshore.update.model.UpdateInfo;
import com.mobile.maze.R;
import com.mobile.maze.ui.UpdateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    private static UpdateInfo optionalUpdate() throws Exception {
        // force_update is false, and the assertions below expect this case to be dismissable and
        // not to close the host.
        return new UpdateInfo(new JSONObject("{\"url\":\"http://client.service.example/p.apk\","
                + "\"package_hash\":\"00\",\"version_name\":\"2.0\",\"change_log\":\"Fixes\","
                + "\"update_time\":1418000000000,\"force_update\":false}"));
    }

    /** An activity of the app, on the activity stack, with no dialog of its own. */
    private static Activity host() {
        return Robolectric.buildActivity(UpdateActivity.class).setup().get();
    }

    private static Dialog show(Activity activity, UpdateInfo info) {
        DialogUtil.showClientUpdateDialog(activity, info, 1);
        // Runs pending main-thread work so that a dialog shown through a posted message is showing
        // before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalUpdateIsDismissedAndDecliningItKeepsTheApp() throws Exception {
        Activity activity = host();
        Dialog dialog = show(activity, optionalUpdate());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        // A fresh dialog is shown for the second check, since the first has already been
        // dismissed.
        dialog = show(activity, optionalUpdate());
        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
