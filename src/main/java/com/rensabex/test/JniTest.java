/*
 * Links a Cocos2d-x game with the host app through a lazily created shared instance returned by
 * getInstance. Game results and tracking events leave as broadcasts on the app context.
 * restartGameSafe moves from a delayed UI task onto the GL thread before calling native
 * restartGame.
 */
package com.rensabex.test;

import android.content.Intent;

import com.mobile.maze.downloads.AppContext;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class JniTest {
    public static final String BROADCAST_INTENT_ACTION_TRACK = "com.mobile.maze.action.TRACK";
    public static final String BROADCAST_INTENT_ACTION = "com.mobile.maze.game.rank";
    public static final String KEY_SCORE = "key_score";

    public static JniTest tester = null;
    public static Object getInstance()
    {
        if(tester==null)
        {
            tester = new JniTest();
        }
        return tester;
    }

    private static native void restartGame();

    public static void restartGameSafe() {
        // Deferred by 100 through UIThread, then queued on the GL surface view, so the native
        // restart runs on its rendering thread.
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        restartGame();
                    }
                });
            }
        }, 100);
    }

    public void  GetGameRank(double score)
    {
        Intent intent = new Intent(BROADCAST_INTENT_ACTION);
        // Truncates toward zero before sending as text, e.g. 99.9 becomes "99"; values beyond int
        // range clamp to Integer.MAX_VALUE or MIN_VALUE.
        intent.putExtra(KEY_SCORE, String.valueOf((int)score));
        AppContext.getInstance().sendBroadcast(intent);
    }

    /***
     * 发送track
     *
     * 数据为json格式 数据示例   {"category":"CATEGORY_CLICK","action":"ACTION_CLICK","label":"这是标签内容"}
     */
    public void sendTrack(String category,String action,String label)
    {
        // The three fields travel as one JSON string under track_item; if building it throws,
        // nothing is broadcast.
        Intent intent = new Intent(BROADCAST_INTENT_ACTION_TRACK);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category", category);
            jsonObject.put("action", action);
            jsonObject.put("label", label);
            intent.putExtra("track_item", jsonObject.toString());
            AppContext.getInstance().sendBroadcast(intent);
        } catch (JSONException e) {
        }
    }
}
