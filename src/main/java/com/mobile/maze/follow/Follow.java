/*
 * Stores and reads followed video items through the app's own content provider. The provider
 * authority is resolved once, during class initialisation, by scanning the package's declared
 * providers for a class that extends FollowProvider, and CONTENT_URI is built from it. The public
 * follow, unFollow and updateFollow methods check the item, then call the private insert, delete
 * and update helpers, each keyed on the content id column; follow and unFollow also show a toast.
 * The query helpers either close their cursor before returning items or, for queryAllFollowCursor,
 * hand back an open cursor.
 */
package com.mobile.maze.follow;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.model.FollowItem;

import java.util.ArrayList;

public class Follow implements BaseColumns {
    private static final String TAG = Follow.class.getSimpleName();

    public static final String COLUMN_CONTENT_ID = "content_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_TOTAL_COUNT = "total_count";
    public static final String COLUMN_VIDEO_TYPE = "video_type";

    /**
     * Static fields initialise in declaration order, so this must stay above CONTENT_URI for the
     * authority to be set when the URI string is built.
     */
    public static final String AUTHORITY = getRecordAuthority();
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/follow");


    /**
     * GET_PROVIDERS is needed so that the providers array is filled in. The first provider whose
     * class loads and casts to FollowProvider wins, and null is returned when none matches.
     */
    private static String getRecordAuthority() {
        Context context = AppContext.getInstance();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException nne) {
            nne.printStackTrace();
            // Ignore
        }
        ProviderInfo[] providers = pi.providers;
        if (providers != null) {
            for (int i = 0; i < providers.length; i++) {
                ProviderInfo pri = providers[i];
                try {
                    Class<?> clz = Class.forName(pri.name);
                    Class<? extends FollowProvider> recordClz = null;
                    try {
                        // asSubclass throws ClassCastException for unrelated classes, which moves
                        // the scan on to the next provider.
                        recordClz = clz.asSubclass(FollowProvider.class);
                    } catch (ClassCastException cce) {
                        continue;
                    }
                    if (recordClz != null) {
                        return pri.authority;
                    }
                } catch (ClassNotFoundException cnfe) {
                    continue;
                }
            }
        }

        return null;
    }

    /**
     * Returns false without writing for a null or empty item, and for a content id that is already
     * stored, so a second follow never adds a duplicate row. Once insert runs, the success toast
     * is shown whether or not the insert returned a row URI.
     */
    public static boolean follow(FollowItem item) {
        if (item == null || item.isEmpty()) {
            return false;
        } else {
            if (hasFollowed(item.getContentId())) {
                return false;
            } else {
                boolean ret = insert(item);
                showFollowToast();
                return ret;
            }
        }
    }

    /**
     * The unfollow toast is shown even when no row matched; the result is true only if at least
     * one row was deleted.
     */
    public static boolean unFollow(FollowItem item) {
        if (item == null || item.isEmpty()) {
            return false;
        } else {
            boolean ret = delete(item.getContentId());
            showUnfollowToast();
            return ret;
        }
    }

    public static void unFollowAll() {
        deleteAll();
    }

    /**
     * Only the total count is written, matched by content id; the result is false when no row
     * carries that id.
     */
    public static boolean updateFollow(FollowItem item) {
        if (item == null || item.isEmpty()) {
            return false;
        } else {
            return update(item);
        }
    }

    public static ArrayList<FollowItem> getFollowItems() {
        final ArrayList<FollowItem> items = new ArrayList<FollowItem>();
        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getContentResolver().query(CONTENT_URI, null, null, null, null);
            // The finally block still closes a non-null cursor on this early return.
            if (cursor == null || cursor.isClosed()) {
                return items;
            }
            // Rewinds to before the first row so the moveToNext loop visits every row, starting
            // with the first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                items.add(new FollowItem(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The returned cursor stays open. Closing it, or keeping it open to observe changes as
     * FollowManager does, is up to the caller.
     */
    public static Cursor queryAllFollowCursor() {
        return AppContext.getInstance().getContentResolver().query(CONTENT_URI, null, null, null, null);
    }

    private static final boolean insert(FollowItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_ID, item.getContentId());
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_ICON_URL, item.getIconUrl());
        values.put(COLUMN_TOTAL_COUNT, item.getTotalCount());
        // The video type is stored as its category id rather than as the enum itself.
        values.put(COLUMN_VIDEO_TYPE, item.getVideoType().getCategoryId());
        return AppContext.getInstance().getContentResolver().insert(CONTENT_URI, values) != null;
    }

    private static final boolean update(FollowItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TOTAL_COUNT, item.getTotalCount());
        int ret = AppContext.getInstance().getContentResolver().update(CONTENT_URI, values, COLUMN_CONTENT_ID + " =? ", new String[] {item.getContentId()});
        return ret != 0;
    }

    /**
     * An empty or null id returns false without touching the provider.
     */
    private static final boolean delete(String content_id) {
        if (!TextUtils.isEmpty(content_id)) {
            int ret = AppContext.getInstance().getContentResolver().delete(CONTENT_URI, COLUMN_CONTENT_ID + " =? ", new String[] {content_id});
            return ret > 0;
        } else {
            return false;
        }
    }

    private static void deleteAll() {
        AppContext.getInstance().getContentResolver().delete(CONTENT_URI, null, null);
    }

    /**
     * Returns the first matching row as a FollowItem, or null for an empty id or no match; the
     * cursor is closed in every case.
     */
    public static final FollowItem query(String content_id) {
        if (TextUtils.isEmpty(content_id)) {
            return null;
        } else {
            Cursor cursor = null;
            try {
                cursor = AppContext.getInstance().getContentResolver().query(CONTENT_URI, null, COLUMN_CONTENT_ID + " =? ", new String[] {content_id}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new FollowItem(cursor);
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static final boolean hasFollowed(String contentId) {
        if (TextUtils.isEmpty(contentId)) {
            return false;
        } else {
            Cursor cursor = null;
            try {
                cursor = AppContext.getInstance().getContentResolver().query(CONTENT_URI, null, COLUMN_CONTENT_ID + " =? ", new String[] {contentId}, null);
                if (cursor != null) {
                    // A fresh cursor sits before the first row, so one moveToNext succeeds exactly
                    // when at least one row matched.
                    if (cursor.moveToNext()) {
                        return true;
                    }
                }
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Keeps the toast but swaps its content. The default view is cast to LinearLayout and emptied,
     * which discards the app name text passed to makeText. A centred success title and a centred
     * unfollow hint are then added at positions 0 and 1.
     */
    private static void showFollowToast() {
        Toast toast = Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.app_name), Toast.LENGTH_SHORT);
        LinearLayout layout = (LinearLayout) toast.getView();
        layout.removeAllViews();
        TextView title = new TextView(AppContext.getInstance());
        title.setText(AppContext.getInstance().getString(R.string.follow_success));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(AppContext.getInstance().getResources().getColor(android.R.color.background_light));
        layout.addView(title, 0);

        TextView hint = new TextView(AppContext.getInstance());
        hint.setText(R.string.unfollow_note);
        hint.setTextColor(AppContext.getInstance().getResources().getColor(android.R.color.background_light));
        hint.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(hint, 1);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        toast.setView(layout);
        toast.show();
    }

    private static void showUnfollowToast() {
        Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getString(R.string.unfollow_toast), Toast.LENGTH_SHORT).show();
    }

}
