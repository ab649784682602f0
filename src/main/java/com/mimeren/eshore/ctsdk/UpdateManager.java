/*
 * Runs a client update check. It posts onPreUpdate to the main looper, then on a new thread
 * requests the update path with only the identity parameters. It reads the answer's status as the
 * mode and, for MODE_UPDATE, parses the update object. Network and JSON failures become MODE_ERROR
 * with null info. The result is posted to the same handler, so onPreUpdate is delivered before
 * onReceivedUpdate.
 */
package com.mimeren.eshore.ctsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimeren.eshore.update.model.UpdateInfo;
import com.mobile.maze.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

/**
 * Asks the update server whether a newer client version exists. The request runs on its own
 * thread; the listener is told on the main thread.
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    public static final int MODE_ERROR = -1;
    public static final int MODE_NO_UPDATE = 0;
    public static final int MODE_UPDATE = 1;

    private static final String UPDATE_PATH = "/ctsdk/update.json";

    private static UpdateManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    public void requireUpdate(Context context, final UpdateListener listener) {
        final AppConfiguration config = AppConfiguration.getInstance();
        // Initialised on the calling thread, before the worker starts, so the worker reads
        // filled-in identity fields.
        config.initIfNeeded(context);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onPreUpdate();
            }
        });
        new Thread(TAG) {

            @Override
            public void run() {
                UpdateInfo info = null;
                int mode;
                try {
                    JSONObject answer = new JSONObject(config.request(UPDATE_PATH,
                            Collections.<String, String>emptyMap()));
                    // A missing status counts as no update, and any value other than 1 leaves info
                    // null; for example, status 0 gives (null, MODE_NO_UPDATE).
                    mode = answer.optInt("status", MODE_NO_UPDATE);
                    if (mode == MODE_UPDATE) {
                        // getJSONObject throws when status is 1 but the update object is missing,
                        // which turns the result into MODE_ERROR.
                        info = new UpdateInfo(answer.getJSONObject("update"));
                    }
                } catch (IOException e) {
                    LogUtil.w(TAG, "requireUpdate: " + e);
                    mode = MODE_ERROR;
                } catch (JSONException e) {
                    LogUtil.w(TAG, "requireUpdate: " + e);
                    mode = MODE_ERROR;
                }
                final UpdateInfo result = info;
                final int resultMode = mode;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onReceivedUpdate(result, resultMode);
                    }
                });
            }
        }.start();
    }
}
