/*
 * Stands in for the device while a test runs the app from the start. It mounts an SD card, and
 * runs started services of the classes a test allowed, through ServiceControllers kept per class
 * name. It also fires the next alarm once it is due and advances the main looper together with
 * real time. State is static and tied to one test's application by thisApp, which drops services
 * and permissions when Robolectric hands out a new application. until repeats step on a 60 s
 * wall-clock limit, and untilNoDownloadRuns uses it to wait for download threads to end.
 */
package com.mobile.maze;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.follow.FollowManager;
import com.mobile.maze.manager.DownloadStatusManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's part for tests that run the app from the start: its SD card and, while
 * a test waits, the services the app starts (of the classes the test lets run; Robolectric runs
 * none by itself), due alarms and the main looper's clock.
 */
public final class AppSystem {

    /**
     * Class names of services the current test lets run. Any other started service is dropped by
     * step.
     */
    private static final Set<String> sRunnable = new HashSet<String>();
    /**
     * One running controller per service class name, so repeated starts reach the same instance,
     * as on a device.
     */
    private static final Map<String, ServiceController<? extends Service>> sServices =
            new HashMap<String, ServiceController<? extends Service>>();
    private static Application sApp;
    /**
     * Grows across all start commands, so every command gets a distinct start id.
     */
    private static int sStartId;

    private AppSystem() {
    }

    /**
     * Drops what an earlier test's app left in the singletons that watch the providers, as a new
     * process starts without it: Robolectric keeps a class's statics from test to test but drops
     * every content observer, so a kept DownloadStatusManager or FollowManager would no longer
     * hear of changes. Call before the app starts.
     */
    public static void newProcess() throws Exception {
        clear(DownloadStatusManager.class, "mInstance");
        clear(FollowManager.class, "sInstance");
    }

    private static void clear(Class<?> singleton, String field) throws Exception {
        // Sets the static field to null through reflection, so the next getInstance builds a fresh
        // singleton that registers its observers again.
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A mounted SD card of this many 4 KiB blocks, so many of them free. */
    public static void sdCard(int blocks, int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available blocks are given as blocks, freeBlocks, freeBlocks. 100000
        // blocks is about 400 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, freeBlocks,
                freeBlocks);
    }

    /** Services of these classes run when the app starts them from now on. */
    public static void runs(Class<? extends Service>... services) {
        // Called first so that a new test's allowances do not mix with an earlier test's.
        thisApp();
        for (Class<? extends Service> service : services) {
            sRunnable.add(service.getName());
        }
    }

    /** Steps until the condition holds; fails after 60 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The limit uses wall-clock time, not the looper's, because each step also sleeps 50 ms of
        // real time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            step();
        }
    }

    /**
     * Started services that may run get their start commands (a service lives until it stops
     * itself, as on a device; others are dropped), a due alarm fires, the main looper's clock moves
     * 50 ms and the app's threads get as long.
     */
    public static void step() throws Exception {
        Application app = thisApp();
        Intent start;
        // Drains every start the app made since the last step. Starts of services that may not run
        // are taken from the queue and lost.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            String name = start.getComponent().getClassName();
            if (!sRunnable.contains(name)) {
                continue;
            }
            ServiceController<? extends Service> service = sServices.get(name);
            // A service that stopped itself is destroyed and built again, so its next start goes
            // through onCreate as on a device.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) {
                    service.destroy();
                }
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class),
                        start).create();
                sServices.put(name, service);
            }
            // The start intent is set on the controller for each command, so the service sees that
            // command's extras.
            service.withIntent(start).startCommand(0, ++sStartId);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the earliest alarm is checked, so at most one alarm fires per step. It fires once
        // its trigger time is at or before the wall clock.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm != null && alarm.triggerAtTime <= System.currentTimeMillis()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The real sleep gives the app's own threads time that the looper clock does not.
        Thread.sleep(50);
    }

    /** Cancels every download and waits until no download, block or scan thread runs. */
    public static void cancelDownloads() throws Exception {
        Downloads.cancelAllDownloads(RuntimeEnvironment.getApplication().getContentResolver());
        untilNoDownloadRuns();
    }

    /** Steps until no thread (but the test's own) runs the download engine's code. */
    public static void untilNoDownloadRuns() throws Exception {
        until(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // The caller's thread is skipped: a test class in the downloads package, such as
                // DownloadEngineTest, matches the name prefix itself.
                if (thread.getKey() == Thread.currentThread()) {
                    continue;
                }
                for (StackTraceElement frame : thread.getValue()) {
                    // The prefix catches the engine's Download* classes but not Downloads, the
                    // helper the test itself calls.
                    if (frame.getClassName().startsWith("com.mobile.maze.downloads.Download")
                            && !frame.getClassName().startsWith(Downloads.class.getName())) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** The test's application; what was kept for an earlier test's is dropped. */
    private static Application thisApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes a new application for each test, so a changed identity marks a new
        // test.
        if (app != sApp) {
            sApp = app;
            sServices.clear();
            sRunnable.clear();
        }
        return app;
    }
}
