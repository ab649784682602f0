package com.mimeren.player;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainPlayActivityTest {

    @Test
    public void downloadButtonSendsTheRequestToTheGivenComponent() {
        ComponentName component = new ComponentName("com.mobile.maze",
                "com.mobile.maze.receiver.DownloadRequestReceiver");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPlayActivity.class);
        intent.putExtra(MainPlayActivity.EXTRA_URL, "http://media.example/a.mp4");
        intent.putExtra(MainPlayActivity.EXTRA_CONTENT_ID, "7");
        intent.putExtra(MainPlayActivity.EXTRA_TITLE, "Title");
        intent.putExtra(MainPlayActivity.EXTRA_ORIGINAL_URL, "http://page.example/a");
        intent.putExtra("extra_download_request_component", component);
        MainPlayActivity activity = Robolectric.buildActivity(MainPlayActivity.class, intent)
                .setup().get();

        activity.findViewById(R.id.btn_download).performClick();

        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents();
        Intent request = sent.get(sent.size() - 1);
        assertEquals(MainPlayActivity.ACTION_DOWNLOAD_VIDEO_MSG, request.getAction());
        assertEquals(component, request.getComponent());
        assertEquals("7", request.getStringExtra(MainPlayActivity.EXTRA_CONTENT_ID));
        assertEquals("Title", request.getStringExtra(MainPlayActivity.EXTRA_TITLE));
        assertEquals("http://page.example/a",
                request.getStringExtra(MainPlayActivity.EXTRA_ORIGINAL_URL));
    }
}
