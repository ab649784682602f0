/*
 * Receives broadcasts that carry analytics events as JSON text and forwards each event to
 * LorviRenAnalytics.trackEvent. onReceive reads two optional extras, one event object and one
 * array of event objects, and passes each non-empty extra on to be parsed. Both paths send through
 * track, which checks the fields. Failures are only logged or swallowed, so the sender gets no
 * result back.
 */
package com.mobile.maze.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackReceiver extends BroadcastReceiver {
    private static final String TAG = "TrackReceiver";

    /**
     * These are the extra names a sender must use. One intent may carry both.
     */
    private static final String KEY_TRACK_ITEM = "track_item";
    private static final String KEY_TRACK_ARRAY = "track_array";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String item = intent.getStringExtra(KEY_TRACK_ITEM);
        final String array = intent.getStringExtra(KEY_TRACK_ARRAY);

        // The two extras are handled independently: with both present, the single event is sent
        // first and then the array entries.
        if (!TextUtils.isEmpty(item)) {
            trackItem(item);
        }

        if (!TextUtils.isEmpty(array)) {
            trackArray(array);
        }
    }

    private static void trackItem(String item) {
        JSONObject obj;
        try {
            obj = new JSONObject(item);
            // Text that is not a JSON object throws in the constructor and is dropped without a
            // log. Only an object that track rejects gets logged.
            if (obj == null || !track(obj)) {
                Log.w(TAG, "track failed: %s", obj == null ? "null" : obj.toString());
            }
        } catch (JSONException exception) {
            // ignored
        }
    }

    private static boolean track(final JSONObject obj) {
        try {
            // getString throws when a key is missing, so all three keys must exist. Only category
            // and action must be non-empty. For example,
            // {"category":"app","action":"launch","label":""} is sent, while the same object
            // without a label key returns false.
            final String category = obj.getString("category");
            final String action = obj.getString("action");
            final String label = obj.getString("label");

            if (!(TextUtils.isEmpty(category) || TextUtils.isEmpty(action))) {
                LorviRenAnalytics.trackEvent(category, action, label);
                return true;
            }
        } catch (JSONException exception) {
            // ignored
        }
        return false;
    }

    private static void trackArray(String array) {
        try {
            final JSONArray asyncArray = new JSONArray(array);

            final int count = asyncArray.length();
            for (int i = 0; i < count; i++) {
                // A non-object element gives null and is logged while the loop continues.
                // Unparseable array text throws before any entry is sent.
                final JSONObject obj = asyncArray.optJSONObject(i);

                if (obj == null || !track(obj)) {
                    Log.w(TAG, "track failed: %s", obj == null ? "null" : obj.toString());
                }
            }
        } catch (JSONException exception) {
            // ignored
        }
    }

}
