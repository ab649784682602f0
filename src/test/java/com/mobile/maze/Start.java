/*
 * Runs the app twice, without assertions, and saves a PNG of every screen it reaches. The first
 * launch turns the guide to its last page and presses its start button. The second launch, in the
 * same test, finds what the first one stored. AppStart.launch and follow walk from screen to
 * screen until none is started. shoot settles the app and draws the window's decor view into a
 * bitmap, which native graphics mode makes real pixels.
 */
package com.mobile.maze;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): launches the app twice under Robolectric against the local
 * content server, the first launch through the guide, and writes a screenshot of every screen
 * it reaches to target/screens/. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = AppStart.launch();
        for (int i = 1; activity != null; i++) {
            shoot(activity, "first-" + i);
            ViewPager guide = (ViewPager) activity.findViewById(R.id.instruction_viewpager);
            if (guide != null) {
                // Jumping straight to the last page, without smooth scrolling, makes the start
                // button reachable. The settle lets the page change take effect before the click.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                AppStart.settle(200);
                activity.findViewById(R.id.start_button).performClick();
            }
            // follow returning null, meaning no start within 10 s, ends the loop.
            activity = AppStart.follow(activity);
        }
        activity = AppStart.launch();
        for (int i = 1; activity != null; i++) {
            shoot(activity, "later-" + i);
            activity = AppStart.follow(activity);
        }
    }

    private static void shoot(Activity activity, String name) throws Exception {
        AppStart.settle(300);
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size. Bitmap.createBitmap rejects 0, so each
        // side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Names such as first-1-<class>.png keep the launch, the step and the screen apart.
        File file = new File("target/screens/" + name + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Start: reached " + activity.getClass().getSimpleName() + ", screen " + file);
    }
}
