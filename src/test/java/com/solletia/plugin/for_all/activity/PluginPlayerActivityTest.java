package com.solletia.plugin.for_all.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.util.PlayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginPlayerActivityTest {

    @Test
    public void withoutPlayerLibrariesTheCpuNoticeShowsAndClosesThePlayer() {
        Context context = RuntimeEnvironment.getApplication();
        PlayUtils.openWithQvodPluginWithoutConfirm(context, "42", "Movie",
                "qvod://1048576|0123456789ABCDEF0123456789ABCDEF01234567|movie.rmvb|", "zyqvod");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Movie", intent.getStringExtra("extra_content_name"));

        PluginPlayerActivity player = Robolectric.buildActivity(PluginPlayerActivity.class, intent)
                .setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.cpu_incompatible),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
