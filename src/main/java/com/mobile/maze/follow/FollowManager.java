/*
 * Manages follow reminders for the whole process. Its constructor, run once through getInstance,
 * creates a PendingIntent for FollowService that an AlarmController fires on the schedule from
 * FollowAlarmStrategy. It also opens a cursor over all follow rows, registers a ChangeObserver on
 * it, and starts a background load of followed content ids. Every provider change reloads that id
 * cache and then calls weakly held listeners on the main thread, and hasFollowed answers from the
 * cache. The last request time is kept in seconds in its own preference file, so canRequestNow can
 * limit requests to one per eight hours.
 */
package com.mobile.maze.follow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mimeren.eshore.message.AlarmController;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.model.FollowItem;
import com.mobile.maze.util.SystemInfoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 追剧提醒管理类
 *
 */
public class FollowManager {
    //每次最多显示的提醒数
    public static final int MAX_SHOW_NUMBER_PER_TIME = 3;
    private static FollowManager sInstance;
    /**
     * Base endpoint; getFollowApi appends the device, package, source, version, op and type query
     * parameters to it.
     */
    private final static String FOLLOW_API = "http://follow.example/api/chapterscounts.json";
    //最短提醒间隔
    private final static long MIN_REQUEST_INTERVAL = 8 * 60 * 60;//seconds
    private static final int ALARM_REPEAT_INTERVAL = 8; // hours
    private static final String PREF_NAME = "follow_manager";
    /**
     * Holds a Unix time in seconds, not milliseconds.
     */
    private static final String PREF_LAST_REQUEST_TIME = "last_request";

    private SharedPreferences mSharedPreference = null;

    private PendingIntent mPendingIntent;

    private AlarmController mAlarmController;
    private ArrayList<String> mFollowedList = new ArrayList<String>();

    private FollowManager() {
        Intent pushIntent = new Intent(AppContext.getInstance(), FollowService.class);
        // FLAG_UPDATE_CURRENT with request code 0 keeps a single service PendingIntent, so the
        // alarm controller always fires the same target.
        mPendingIntent = PendingIntent.getService(AppContext.getInstance(), 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mAlarmController = new AlarmController(AppContext.getInstance(), mPendingIntent, null);
        mAlarmController.setAlarmStrategy(new FollowAlarmStrategy());
        registerContentObserver();
        new FollowStatusAsyncTask().execute();
    }

    private Cursor mFollowCursor;
    private ChangeObserver mFollowChangeObserver;
    /**
     * The cursor is stored in a field and not closed here, because the observer only receives
     * change notifications while the cursor it is registered on stays open.
     */
    private void registerContentObserver() {
        if (mFollowCursor == null) {
            mFollowCursor = Follow.queryAllFollowCursor();
        }
        if (mFollowChangeObserver == null) {
            mFollowChangeObserver = new ChangeObserver();
        }
        if (mFollowCursor != null) {
            mFollowCursor.registerContentObserver(mFollowChangeObserver);
        }
    }


    /**
     * Double-checked creation. The first call also registers the observer and starts the initial
     * load, and the constructor relies on AppContext.getInstance() being available.
     */
    public static FollowManager getInstance() {
        if (sInstance == null) {
            synchronized (FollowManager.class) {
                if (sInstance == null) {
                    sInstance = new FollowManager();
                }
            }
        }
        return sInstance;
    }

    private final long getLastRequestTime() {
        return getSharedPreference().getLong(PREF_LAST_REQUEST_TIME, 0);
    }

    public final void setLastRequestTime() {
        getSharedPreference().edit().putLong(PREF_LAST_REQUEST_TIME, System.currentTimeMillis() / 1000).commit();
    }

    /**
     * Uses a strict greater-than. With a last time of 1000 s, a request at 29800 s is still
     * refused and one at 29801 s is allowed. A missing preference reads as 0, so the first check
     * passes.
     */
    public final boolean canRequestNow() {
        final long lastime = getLastRequestTime();
        final long now = System.currentTimeMillis() / 1000;
        return (now - lastime) > MIN_REQUEST_INTERVAL;
    }

    private final SharedPreferences getSharedPreference() {
        if (mSharedPreference == null) {
            mSharedPreference = AppContext.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreference;
    }

    public final String getFollowApi() {
        Uri.Builder uriBuilder = Uri.parse(FOLLOW_API).buildUpon();
        uriBuilder.appendQueryParameter("uid", SystemInfoUtil.getAndroidIdMDHash(AppContext.getInstance()));
        uriBuilder.appendQueryParameter("pn", AppContext.getInstance().getPackageName());
        uriBuilder.appendQueryParameter("src", "wandoujia");
        uriBuilder.appendQueryParameter("vn", SystemInfoUtil.getClientVersionCode(AppContext.getInstance()) + "");
        uriBuilder.appendQueryParameter("op", "02");
        uriBuilder.appendQueryParameter("type", "video");
        return uriBuilder.toString();
    }

    /**
     * Hands the force flag to FollowService as the extra force_request_follow; the service decides
     * what it means.
     */
    public void requestFollow(boolean force) {
        Intent pushIntent = new Intent(AppContext.getInstance(), FollowService.class);
        pushIntent.putExtra("force_request_follow", force);
        AppContext.getInstance().startService(pushIntent);
    }

    /**
     * 设置一个alarm，在8小时之后请求一次追剧更新
     */
    public void setAlarm() {
        mAlarmController.cancelAlarm();
        mAlarmController.setupNextAlarm();
    }

    public void showFollowNotification(ArrayList<FollowItem> data) {
        FollowNotification.showFollowNotification(data);
    }

    public void cancelFollowNotification(int id) {
        FollowNotification.cancelNotification(id);
    }

    private volatile boolean mRefreshing = false;

    /**
     * The constructor marks a refresh as in progress. The provider is then read off the main
     * thread, and listeners are called from onPostExecute on the main thread once the cache has
     * been replaced.
     */
    private class FollowStatusAsyncTask extends AsyncTask<Void, Void, Void> {
        public FollowStatusAsyncTask() {
            mRefreshing = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<FollowItem> items = Follow.getFollowItems();
            refreshFollowStatusMap(items);
            mRefreshing = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyFollowListeners();
        }
    }

    /**
     * Builds the new id list first and then replaces the cache contents; an empty or null result
     * clears the cache.
     */
    private void refreshFollowStatusMap(ArrayList<FollowItem> items) {
        if (items != null && items.size() != 0) {
            ArrayList<String> list = new ArrayList<String>();
            for (FollowItem item : items) {
                list.add(item.getContentId());
            }
            mFollowedList.clear();
            mFollowedList.addAll(list);
        } else {
            mFollowedList.clear();
        }
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // A handler on the main looper makes onChange run on the main thread, which is where
            // the AsyncTask is started.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            new FollowStatusAsyncTask().execute();
        }
    }

    /**
     * Listeners are held weakly, so registering does not keep them alive. Entries are never
     * removed, and cleared references are skipped when notifying.
     */
    private ArrayList<WeakReference<FollowStatusListener>> mListener = new ArrayList<WeakReference<FollowStatusListener>>();

    public interface FollowStatusListener {
        public void onFollowStatusChanged();
    }

    public void addFollowStatusListener(FollowStatusListener l) {
        if (l != null) {
            mListener.add(new WeakReference<FollowStatusListener>(l));
        }
    }

    private void notifyFollowListeners() {
        if (mListener != null && mListener.size() != 0) {
            for (WeakReference<FollowStatusListener> listener : mListener) {
                FollowStatusListener l = listener.get();
                if (l != null) {
                    l.onFollowStatusChanged();
                }
            }
        }
    }

    /**
     * An empty cache, whether because nothing is followed or because the first load has not
     * finished, falls back to querying the provider directly.
     */
    public boolean hasFollowed(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (mFollowedList == null || mFollowedList.size() == 0) {
            return Follow.hasFollowed(id);
        } else {
            return mFollowedList.contains(id);
        }
    }

    /**
     * Schedules a single RTC_WAKEUP alarm eight hours from now. It repeats only when
     * setupNextAlarm is called again, for example through setAlarm.
     */
    public static class FollowAlarmStrategy implements AlarmController.AlarmStrategy {
        @Override
        public void setupNextAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.HOUR_OF_DAY, ALARM_REPEAT_INTERVAL);
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
        }
    }

}
