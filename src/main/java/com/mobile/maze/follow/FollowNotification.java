/*
 * Posts one follow reminder notification per FollowItem, each with a custom RemoteViews layout.
 * showFollowNotification first clears earlier reminders. It then fills in the title and
 * episode-count text, an optional play button, and a tap target, using intents that getStartIntent
 * and getPlayIntent build for VideoDetailActivity. Notification ids are
 * FOLLOW_NOTIFICATION_BASE_ID plus the item index, and cancelNotification removes one by id.
 */
package com.mobile.maze.follow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.model.FollowItem;
import com.mobile.maze.ui.VideoDetailActivity;
import com.mobile.maze.util.Log;

import java.util.ArrayList;

/**
 * 显示追剧提醒Notification
 */

public class FollowNotification {
    private static final String TAG = FollowNotification.class.getSimpleName();

    private static final int FOLLOW_NOTIFICATION_BASE_ID = 428868119;
    /**
     * Extra that carries the notification id into the play intent for the started activity.
     */
    public static final String KEY_FOLLOW_NOTIFICATION = "key_follow_notification_id";

    public static final void showFollowNotification(ArrayList<FollowItem> items) {
        if (items == null || items.size() <= 0) {
            Log.i(TAG, "[FollowNotification][showFollowNotification] data is null or data.size is 0 !");
            return;
        }
        NotificationManager manager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the ids from BASE to BASE plus MAX_SHOW_NUMBER_PER_TIME minus one, which are the
        // ids a previous call gave its first three items.
        for (int i = 0; i < FollowManager.MAX_SHOW_NUMBER_PER_TIME; i++) {
            manager.cancel(FOLLOW_NOTIFICATION_BASE_ID + i);
        }
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            final FollowItem item = items.get(i);
            Notification notification = new Notification();
            notification.icon = R.drawable.logo;
            notification.tickerText = AppContext.getInstance().getText(R.string.follow_title);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            final RemoteViews view = new RemoteViews(AppContext.getInstance().getPackageName(), R.layout.push_layout);
            view.setTextViewText(R.id.push_title, AppContext.getInstance().getString(R.string.title_follow_notification, item.getTitle()));
            // Entertainment items use the variety wording for the count; TV and every other type
            // use the video wording.
            switch (item.getVideoType()) {
                case TV:
                    view.setTextViewText(R.id.push_content, AppContext.getInstance().getString(R.string.video_not_complete, item.getTotalCount()));
                    break;
                case ENTERTAINMENT:
                    view.setTextViewText(R.id.push_content, AppContext.getInstance().getString(R.string.variety_not_complete, item.getTotalCount()));
                    break;
                default:
                    view.setTextViewText(R.id.push_content, AppContext.getInstance().getString(R.string.video_not_complete, item.getTotalCount()));
                    break;
            }

            final Intent playNowIntent  = getPlayIntent(item);
            // The item index sets both the notification id and the play button's request code; for
            // index 0 that is 428868119.
            final int pendingId = FOLLOW_NOTIFICATION_BASE_ID + i;
            if (playNowIntent != null) {
                playNowIntent.putExtra(KEY_FOLLOW_NOTIFICATION, pendingId);
                view.setViewVisibility(R.id.push_action, View.VISIBLE);
                // A separate request code per item keeps FLAG_UPDATE_CURRENT from overwriting
                // another item's play intent, since extras do not make PendingIntents distinct.
                PendingIntent pi = PendingIntent.getActivity(AppContext.getInstance(), pendingId, playNowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.push_action, pi);
                view.setTextViewText(R.id.push_action, AppContext.getInstance().getString(R.string.content_detail_btn_play));
            } else {
                // Item types without a start intent get no play button.
                view.setViewVisibility(R.id.push_action, View.GONE);
            }
            notification.contentView = view;

            final Intent intent = getStartIntent(item);
            if (intent != null) {
                // Shifting left gives a request code different from the play button's: for index 0
                // it is 857736238, against 428868119.
                PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getInstance(), pendingId << 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = pendingIntent;

                // Only types with a start intent are posted and tracked; for any other type the
                // built notification is dropped.
                manager.notify(pendingId, notification);
                LorviRenAnalytics.trackEvent("follow", "notification_show", item.getTitle() + "_" + item.getContentId());
            }
        }
    }


    /**
     * Only TV and ENTERTAINMENT produce an intent, and both build the same one.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an activity
     * context.
     */
    private static Intent getStartIntent(FollowItem item) {
        Intent intent = null;
        if (item == null || item.isEmpty()) {
            return null;
        } else {
            switch (item.getVideoType()) {
                case TV:
                    intent = new Intent(AppContext.getInstance(), VideoDetailActivity.class);
                    intent.putExtra("content_id", item.getContentId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_push", false);
                    intent.putExtra("from_follow_notification", true);
                    break;
                case ENTERTAINMENT:
                    intent = new Intent(AppContext.getInstance(), VideoDetailActivity.class);
                    intent.putExtra("content_id", item.getContentId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_push", false);
                    intent.putExtra("from_follow_notification", true);
                    break;
                default:
                    break;
            }
            return intent;
        }
    }

    /**
     * Same intent as getStartIntent plus play_now, so it is null for the same items.
     */
    private static Intent getPlayIntent(FollowItem item) {
        final Intent intent = getStartIntent(item);
        if (intent != null) {
            intent.putExtra("play_now", true);
        }
        return intent;
    }

    public static void cancelNotification(int id) {
        // Negative ids are ignored.
        if (id >= 0) {
            NotificationManager manager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
    }

}
