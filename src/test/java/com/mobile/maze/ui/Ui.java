/*
 * Lets the UI tests wait for the app's asynchronous work and look into view trees. waitFor and
 * checkThenWaitFor advance the Robolectric main looper in 20 ms slices until a condition holds.
 * find and findText walk a view tree depth first, parent before children and earlier children
 * first, and tap builds on findText and waitFor. ended and pageList build on rows to page a lazy
 * list to its last page. A test usually waits for a view by its text, then taps it or reads it.
 */
package com.mobile.maze.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helpers for the screens: waiting for the app's requests to the local server to come back
 * on the main looper, and finding and tapping views in a screen's tree.
 */
public final class Ui {

    private Ui() {
    }

    /**
     * Runs the main looper (its clock too, so that frames are drawn) until the condition holds, 60 s
     * at most, so that a busy machine's slow answers still come; fails otherwise. The looper runs
     * before the first check, so what was just posted is delivered even when the condition
     * already holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // idleFor moves the looper's clock 20 ms forward and runs every message due by then,
        // including frame callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        checkThenWaitFor(condition);
    }

    /**
     * As waitFor, but checks first: a condition that already holds returns at once and the looper
     * does not run, so no late layout undoes what the test just did (a list scrolled away from its
     * selected row goes back to it on its next layout).
     */
    public static void checkThenWaitFor(Callable<Boolean> condition) throws Exception {
        // 3000 rounds, each with 20 ms of real sleep, make the 60 s limit; the sleep gives the
        // server threads real time to answer, while the looper's clock moves in step.
        for (int i = 0; i < 3000; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("timed out waiting");
    }

    /** The first shown view under root that is a cls, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        // A view that is not shown is skipped, and since isShown also checks its ancestors,
        // nothing under a hidden group is ever returned.
        if (cls.isInstance(root) && root.isShown()) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView findText(View root, CharSequence text) {
        // Both texts are compared as strings, so styled text matches a plain String.
        if (root instanceof TextView && root.isShown()
                && text.toString().equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest of its parents that listens to taps (a list row, a cell). */
    public static void tap(View view) {
        // The view must have an ancestor with a click listener; the walk goes up by casting each
        // parent to View.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for the shown text under root and taps the nearest view around it that takes taps. */
    public static void tap(View root, CharSequence text) throws Exception {
        waitFor(() -> findText(root, text) != null);
        // The view is looked up again because the wait's condition does not hand back the view it
        // found.
        tap(findText(root, text));
    }

    /** Waits for the shown text on the activity's screen and taps the item that shows it. */
    public static void tap(Activity screen, CharSequence text) throws Exception {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** The list on the screen's one page, once it has paged to its end. */
    public static ListView pageList(BaseTabViewPager screen) throws Exception {
        // The pager's first child is taken to be the list, so this suits screens with a single
        // page only.
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        final ListView list = (ListView) pager.getChildAt(0);
        waitFor(() -> ended(list));
        return list;
    }

    /**
     * Scrolls the list to its last row (the footer, while more may come, which asks for the next
     * page) and says whether it shows rows and no footer is left: the last page came.
     */
    public static boolean ended(ListView list) {
        // Selecting the last position scrolls to the footer, which makes the adapter ask for the
        // next page. For example, with 20 rows and a loading footer the adapter count is 21 and
        // position 20 is loading, so the result is false; once the last page has come, with 25
        // rows and no footer, it is true.
        list.setSelection(list.getCount() - 1);
        BaseLazyLoadAdapter lazy = rows(list);
        // An empty list never counts as ended, so tests that expect no rows wait on the empty view
        // instead.
        return lazy.getCount() > 0 && !lazy.isLoadingPosition(lazy.getCount() - 1);
    }

    /** The list's own adapter, under its header. */
    public static BaseLazyLoadAdapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        // A list with a header view wraps its adapter, and rows unwraps it so positions and items
        // are the lazy adapter's own.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (BaseLazyLoadAdapter) adapter;
    }

    /** The text of the TextView with this id (NO_ID: root itself) in root, a view or an activity. */
    public static String text(Object root, int id) {
        // The type of root picks the lookup: NO_ID uses root itself, a View is searched by id, and
        // anything else must be an Activity.
        View view = id == View.NO_ID ? (View) root : root instanceof View ? ((View) root).findViewById(id)
                : ((Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
