/*
 * Stand-in for the game engine's drawing surface. The engine and its native game library are not
 * here, so this surface has no engine behind it: the view draws nothing, and a queued event goes
 * nowhere (it is logged, not run), since it would call into the missing native library.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

/**
 * Extends SurfaceView where the cocos2d-x view extends GLSurfaceView, so this view has no render
 * thread and no renderer.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable r) {
        Log.i("Cocos2dxGLSurfaceView", "no engine: queued event not run: " + r);
    }
}
