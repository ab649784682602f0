/*
 * Stand-in for the game engine's drawing surface. The engine and its native game library are not
 * here: the view draws nothing, and queued events run one after another on its own thread, as
 * the engine's GL thread would run them.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable r) {
        mGLThread.execute(r);
    }
}
