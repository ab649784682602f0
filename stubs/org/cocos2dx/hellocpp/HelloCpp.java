/*
 * Stand-in for the game engine's activity. The engine is not here: this plain Activity shows the
 * engine's empty surface, which scores and game events never come from.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Extends plain Activity where the cocos2d-x HelloCpp extends Cocos2dxActivity, so no native
 * library loads and no engine pause or resume handling runs.
 */
public class HelloCpp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
