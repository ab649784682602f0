/*
 * Brings the app up under Robolectric as a device would: it starts the local content server,
 * builds the launcher activity from the package's launch intent, and then keeps building whatever
 * activity the current one started. next takes that started intent from the shadow's queue, so
 * each intent is followed once. follow and main loop over next, and settle lets both the looper
 * clock and real threads advance for screens that wait on network answers.
 */
package com.mobile.maze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.MainActivity;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from the start for tests: the local content server (which sets the JVM's HTTP
 * proxy), then the manifest's launcher activity, following the activities it starts. The test
 * shadows that let the tabs and the embedded activities run are named in robolectric.properties.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * Launches the app as a returning user does (the first-run guide already gone through) and
     * follows the screens it opens until MainActivity is resumed and shown.
     */
    public static MainActivity main() {
        // Clearing the first-launch flag skips the guide, so the chain of screens ends at
        // MainActivity.
        MySettings.getInstance(RuntimeEnvironment.getApplication()).clearFirstLaunch();
        Activity activity = launch();
        while (!(activity instanceof MainActivity)) {
            activity = follow(activity);
            // follow gives null when no activity was started within 10 s of looper clock, which
            // ends the chain short of MainActivity.
            if (activity == null) {
                throw new IllegalStateException("the app did not reach MainActivity");
            }
        }
        return (MainActivity) activity;
    }

    /**
     * Builds (setup, visible) the activity that {@code from} started last, or returns null if it
     * started none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so the returned screen is already shown.
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server and builds the launcher activity from the launcher intent. */
    static Activity launch() {
        try {
            // The server has to run before any activity asks for content.
            ContentServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class), launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for this long of its clock, then lets the screen's requests come back. */
    public static void settle(long millis) throws InterruptedException {
        // First moves the looper clock, firing delayed posts. Then, for 40 rounds of 50 ms of real
        // time (about 2 s), it runs whatever background threads have posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The activity that {@code from} opens, waiting on the main looper's clock (up to 10 s of it)
     * for a timed start such as the start screen's.
     */
    static Activity follow(Activity from) {
        // 100 rounds of 100 ms of looper clock make up the 10 s limit. The start is checked before
        // each advance, so an immediate start costs no clock time.
        for (int i = 0; i < 100; i++) {
            Activity next = next(from);
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }
}
