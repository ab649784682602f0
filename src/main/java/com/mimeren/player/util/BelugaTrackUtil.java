/*
 * Sends tracking events as broadcasts carrying JSON, where each event is an object with
 * "category", "action" and "label" keys. A list becomes a JSON array string in the "track_array"
 * extra of one broadcast. A single event becomes an object string in the "track_item" extra, and
 * the TrackItem overload routes to that single-event path.
 */
package com.mimeren.player.util;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelugaTrackUtil {
	
	private static final String KEY_CATEGORY = "category";
    private static final String KEY_ACTION = "action";
    private static final String KEY_LABEL = "label";
	private static final String TRACK_INTENT_ACTION = "com.mobile.maze.action.TRACK";
	private static final String EXTRA_TRACK_ARRAY = "track_array";
	private static final String EXTRA_TRACK_ITEM = "track_item";

    private BelugaTrackUtil() {
    }

    public static void track(Context context, List<TrackItem> items) {
        JSONArray array = new JSONArray();
        try {
            // An empty list still sends one broadcast whose array is "[]".
            for (TrackItem item : items) {
                JSONObject object = new JSONObject();
                object.put(KEY_CATEGORY, item.mCategory);
                object.put(KEY_ACTION, item.mAction);
                object.put(KEY_LABEL, item.mLabel);
                array.put(object);
            }
            Intent intent = new Intent(TRACK_INTENT_ACTION);
            intent.putExtra(EXTRA_TRACK_ARRAY, array.toString());
            // Built inside the try, so a JSONException from any item drops the whole batch and
            // nothing is sent.
            context.sendBroadcast(intent);
        } catch (JSONException e) {

        }
    }
    
    public static void track(Context context, String category, String action, String label) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_CATEGORY, category);
            object.put(KEY_ACTION, action);
            object.put(KEY_LABEL, label);
            Intent intent = new Intent(TRACK_INTENT_ACTION);
            intent.putExtra(EXTRA_TRACK_ITEM, object.toString());
            context.sendBroadcast(intent);
        } catch (JSONException e) {

        }
    }
    
    public static void track(Context context, TrackItem track) {
        // Delegates to the string overload, so a TrackItem is sent as a single "track_item"
        // broadcast, not as a one-element array.
        track(context, track.mCategory, track.mAction, track.mLabel);
    }

    public static final class TrackItem {
        public String mCategory = "";
        public String mAction = "";
        public String mLabel = "";

        /**
         * The constructor overwrites the "" defaults, so a null argument stays null.
         */
        public TrackItem(String category, String action, String label) {
            mCategory = category;
            mAction = action;
            mLabel = label;
        }
    }

}
