/*
 * Keeps embedded activities by id. Each one is built through Robolectric's activity controller on
 * its first start, or again when the intent names a different component, and is reused otherwise.
 * The last started activity is reported as the current one.
 */
package com.mobile.maze.shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow that embeds activities the way a tab or an ActivityGroup does: the framework's own
 * startActivity fails under Robolectric (it launches through ActivityThread). The activity is
 * built by Robolectric and resumed, and its Window is handed back; its decor view gets its
 * parent from the caller.
 */
@Implements(LocalActivityManager.class)
public class RealLocalActivityManager {

    /**
     * Activities keyed by embedding id, one per id, replaced when a start names a new component.
     */
    private final Map<String, Activity> mActivities = new HashMap<String, Activity>();
    private Activity mCurrentActivity;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Activity activity = mActivities.get(id);
        // A stored activity is reused only when its component equals the intent's component;
        // otherwise a new one is built.
        if (activity == null || !activity.getComponentName().equals(intent.getComponent())) {
            Class<? extends Activity> cls;
            try {
                // The class comes from the intent's component name, so the intent must name a
                // component; a class that cannot be found is rethrown as IllegalArgumentException.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            // Runs create, start, postCreate and resume in that order, the way a launched activity
            // would go.
            activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
            mActivities.put(id, activity);
        }
        mCurrentActivity = activity;
        return activity.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        return mActivities.get(id);
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
