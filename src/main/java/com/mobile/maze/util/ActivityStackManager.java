/*
 * Keeps a static, synchronized list of activities that callers add and remove themselves; the list
 * changes on its own only when finish() clears it. The last entry is read as the top, and the
 * count decides whether leaving an activity must first open the main one.
 */
package com.mobile.maze.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were added: the last one is the top, which hosts
 * dialogs raised from code without an activity of its own.
 */
public class ActivityStackManager {

    private static final String MAIN_ACTIVITY = "com.mobile.maze.ui.MainActivity";

    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        // Removes only the first equal entry, so an activity added twice stays listed once.
        sActivities.remove(activity);
    }

    /**
     * Finishes every activity on the stack and empties it.
     */
    public static synchronized void finish() {
        // The loop runs over a copy and the list is cleared first, so add or remove calls made
        // during finishing cannot disturb the iteration.
        List<Activity> activities = new ArrayList<Activity>(sActivities);
        sActivities.clear();
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public static synchronized int getActivityCount() {
        return sActivities.size();
    }

    /**
     * The top activity, or null when none is open.
     */
    public static synchronized Activity getTheLastActvity() {
        if (sActivities.isEmpty()) {
            return null;
        }
        return sActivities.get(sActivities.size() - 1);
    }

    public static synchronized boolean hasActivityStarted() {
        return !sActivities.isEmpty();
    }

    /**
     * Leaves the activity on back. When it is the only one open (the app was started straight
     * into it, e.g. from a notification or a shared link), the main activity is opened first, so
     * that back does not leave the app.
     */
    public static void jumpToMainActivityIfNeeded(Activity activity) {
        // The count includes this activity, so 1 means it is alone; the main activity is started
        // before finish so a screen is left to return to.
        if (getActivityCount() <= 1) {
            Intent intent = new Intent();
            intent.setClassName(activity, MAIN_ACTIVITY);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
