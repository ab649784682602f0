package com.mobile.maze.downloads;

import android.content.Context;

import com.downloader.plugin.DownloadSystemFactoryImpl;
import com.lorviren.UserConfig;
import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.player.util.DolphinPlayerTracker;
import com.mobile.maze.ad.GdtMobAdSupport;
import com.mobile.maze.plugin.DownloadSystemFactory;
import com.mobile.maze.track.DolphinPlayerTrackerImpl;
import com.mobile.maze.track.QvodPlayerTrackerImpl;
import com.solletia.player.core.player.AdSupport;
import com.solletia.player.core.player.QvodPlayerTracker;
import com.solletia.plugin.for_all.PlugPlayerApplication;

/**
 * The application. Its instance is the app-wide Context that code without a Context of its own
 * reaches through getInstance().
 */
public class AppContext extends PlugPlayerApplication {

    /**
     * The analytics id of this app and the interval (seconds) at which its events are sent.
     */
    private static final String BELUGA_ID = "maze";
    private static final int BELUGA_SEND_INTERVAL = 60;

    private static AppContext sInstance;

    public static AppContext getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance = (AppContext) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The download engine finds its provider's authority and its hooks through the factory.
        DownloadSystemFactory.register(this, new DownloadSystemFactoryImpl());
        LorviRenAnalytics.initBelugaConfig(new LorviRenAnalytics.BelugaConfig(new UserConfig(),
                this, BELUGA_SEND_INTERVAL, BELUGA_ID, getPackageName()));
        // The players and their ads report through the app's own trackers and ad support.
        DolphinPlayerTracker.register(new DolphinPlayerTrackerImpl(this));
        QvodPlayerTracker.register(new QvodPlayerTrackerImpl(this));
        AdSupport.register(new GdtMobAdSupport());
    }
}
