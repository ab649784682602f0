/*
 * Polls the message server on IntentService's worker thread. A fetch is skipped when the last
 * saved one is under FETCH_INTERVAL old and force is not set. Otherwise it asks for messages after
 * the stored last id, posts one notification per item, and saves the highest id seen along with
 * the fetch time. Each notification's PendingIntent carries the message's page parameters back as
 * an in-package broadcast.
 */
package com.mimeren.eshore.message;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mimeren.eshore.ctsdk.AppConfiguration;
import com.mobile.maze.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

/**
 * Fetches the push messages that are new since the last fetch and shows each as a notification.
 * Tapping one sends the "com.mimeren.eshore.action.apppage" broadcast with the message's
 * "apppage_params" (the page to open) and "message_id". The fetch runs at most every few hours
 * unless the intent has "force" set.
 */
public class MessageService extends IntentService {

    private static final String TAG = MessageService.class.getSimpleName();

    public static final String ACTION_APP_PAGE = "com.mimeren.eshore.action.apppage";

    private static final String MESSAGE_PATH = "/message/list.json";
    private static final String PREF_NAME = "eshore_message";
    private static final String KEY_LAST_MESSAGE_ID = "last_message_id";
    private static final String KEY_LAST_FETCH_TIME = "last_fetch_time";
    /**
     * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000.
     */
    private static final long FETCH_INTERVAL = 4 * 60 * 60 * 1000L;
    private static final int NOTIFICATION_BASE_ID = 0x3e55a9e;

    public MessageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // With no stored time, the default 0 makes the gap larger than the interval, so the first
        // run fetches. For example, a fetch saved two hours ago is skipped unless forced.
        if (!intent.getBooleanExtra("force", false)
                && now - prefs.getLong(KEY_LAST_FETCH_TIME, 0) < FETCH_INTERVAL) {
            return;
        }
        // Sent to the server as since; 0 means no message has been recorded yet.
        int lastId = prefs.getInt(KEY_LAST_MESSAGE_ID, 0);
        AppConfiguration config = AppConfiguration.getInstance();
        config.initIfNeeded(this);
        try {
            JSONArray items = new JSONObject(config.request(MESSAGE_PATH,
                    Collections.singletonMap("since", String.valueOf(lastId)))).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int id = item.getInt("id");
                notifyMessage(id, item.optString("title"), item.optString("content"),
                        item.optString("apppage_params"));
                // Max rather than the last item's id, so the stored id stays the highest whatever
                // order the server lists items in.
                lastId = Math.max(lastId, id);
            }
            // Both values are written only after the whole list was handled; a network or JSON
            // failure leaves them as they were, so the next intent is judged against the previous
            // saved fetch.
            prefs.edit().putInt(KEY_LAST_MESSAGE_ID, lastId).putLong(KEY_LAST_FETCH_TIME, now)
                    .commit();
        } catch (IOException e) {
            LogUtil.w(TAG, "onHandleIntent: " + e);
        } catch (JSONException e) {
            LogUtil.w(TAG, "onHandleIntent: " + e);
        }
    }

    private void notifyMessage(int id, String title, String content, String params) {
        Intent broadcast = new Intent(ACTION_APP_PAGE);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("apppage_params", params);
        broadcast.putExtra("message_id", id);
        // The message id as request code keeps each message's PendingIntent distinct; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Offsetting from a fixed base gives each message its own notification; a repeated message
        // id replaces the earlier one.
        manager.notify(NOTIFICATION_BASE_ID + id, notification);
        LogUtil.d(TAG, "notifyMessage, id: " + id + ", params: " + params);
    }
}
