package com.mimeren.eshore.ctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.update.service.Download;
import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.Ui;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private UpdateInfo mInfo;
    private int mMode = Integer.MIN_VALUE;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @Test
    public void checkOffersTheServersVersionAndCtsdkServiceFetchesAndAnnouncesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateManager.getInstance().requireUpdate(app, new UpdateListener() {
            public void onPreUpdate() {
            }

            public void onReceivedUpdate(UpdateInfo updateInfo, int mode) {
                mInfo = updateInfo;
                mMode = mode;
            }
        });
        Ui.waitFor(() -> mMode != Integer.MIN_VALUE);
        // The app is version 1; the server offers 2, not forced (its minimum is 1).
        assertEquals(UpdateManager.MODE_UPDATE, mMode);
        assertEquals("2.0", mInfo.getVersionName());
        assertFalse(mInfo.isForceUpdate());
        assertEquals("update", mInfo.getButtons().get(1).getButtonAction());
        assertFalse(Download.isUpdatePackageReady(app, mInfo.getPackageHash()));

        // The quiet download (Wi-Fi) gets the package, checks it and announces it.
        Intent intent = new Intent(app, CtsdkService.class);
        intent.putExtra("url", mInfo.getUrl());
        intent.putExtra("update_info", mInfo);
        intent.putExtra("visibility", false);
        Robolectric.buildService(CtsdkService.class, intent).create().get().onHandleIntent(intent);
        assertTrue(Download.isUpdatePackageReady(app, mInfo.getPackageHash()));
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent downloaded = sent.get(sent.size() - 1);
        assertEquals(CtsdkService.ACTION_CLIENT_UPDATE_DOWNLOADED, downloaded.getAction());
        UpdateInfo announced = downloaded.getParcelableExtra("update_info");
        assertNotNull(announced);
        assertEquals(mInfo.getPackageHash(), announced.getPackageHash());
    }
}
