/*
 * Base Application that, on start, keeps the application context in a static field, resolves the
 * native ffmpeg and player library names so LibLoadHelper caches them, and sets the remote url
 * prefix from the subclass's P2pBuilder. A subclass that returns a null builder makes onCreate
 * throw.
 */
package com.solletia.player;

import android.app.Application;
import android.content.Context;

import com.solletia.player.core.url.RemoteUrlPrefix;
import com.solletia.player.core.p2p.P2pBuilder;
import com.solletia.player.core.playback.LibLoadHelper;
import com.solletia.player.utils.LogUtils;

public abstract class BasePlayApplication extends Application {
    private static Context instance = null;

    public static Context getAppContext() {
        return instance;
    }

    public abstract P2pBuilder createP2pBuilder();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug("BasePlayApplication", "PlayerApplication - onCreate");
        // getAppContext returns null until this line has run.
        instance = getApplicationContext();

        // The returned names are discarded; these calls only fill LibLoadHelper's caches early.
        LibLoadHelper.getFfmpegLibName(getApplicationContext());
        LibLoadHelper.getPlayerLibName(getApplicationContext());

        //set prefix url
        P2pBuilder builder = createP2pBuilder();
        if (builder == null) {
            throw new RuntimeException("p2p builder must be created");
        }

        // PlayUrlUtil builds and parses play urls with this prefix, so it has to be set before
        // those methods run.
        RemoteUrlPrefix.setPrefix(builder.getUrlPrefix());
    }

    @Override
    public void onTerminate() {
        LogUtils.debug("BasePlayApplication", "onTerminate");
        super.onTerminate();
    }
}
