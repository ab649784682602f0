package com.mobile.maze.downloads;

import android.content.Context;

import com.solletia.plugin.for_all.PlugPlayerApplication;

/**
 * The application. Its instance is the app-wide Context that code without a Context of its own
 * reaches through getInstance().
 */
public class AppContext extends PlugPlayerApplication {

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
    }
}
