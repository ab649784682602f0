/*
 * Checks that creating the Robolectric application sets up the app's singletons: the application
 * itself is AppContext's instance, and the download system factory, both player trackers and ad
 * support point to the app's own implementations.
 */
package com.mobile.maze.downloads;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.downloader.plugin.DownloadSystemFactoryImpl;
import com.mimeren.player.util.DolphinPlayerTracker;
import com.mobile.maze.ad.GdtMobAdSupport;
import com.mobile.maze.plugin.DownloadSystemFactory;
import com.mobile.maze.track.DolphinPlayerTrackerImpl;
import com.mobile.maze.track.QvodPlayerTrackerImpl;
import com.solletia.player.core.player.AdSupport;
import com.solletia.player.core.player.QvodPlayerTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void applicationRegistersTheAppsDownloadSystemTrackersAndAds() {
        // assertSame proves the manifest's application is the object AppContext hands out, not a
        // copy.
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getInstance());
        assertTrue(DownloadSystemFactory.getInstance() instanceof DownloadSystemFactoryImpl);
        assertTrue(DolphinPlayerTracker.getInstance() instanceof DolphinPlayerTrackerImpl);
        assertTrue(QvodPlayerTracker.getInstance() instanceof QvodPlayerTrackerImpl);
        assertTrue(AdSupport.getInstance() instanceof GdtMobAdSupport);
    }
}
