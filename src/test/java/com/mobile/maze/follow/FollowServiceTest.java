/*
 * Drives the follow flow end to end: a series is followed from its detail screen, and its stored
 * episode count is lowered to look like an older follow. A forced check then posts a notification,
 * whose content intent and Play action lead into the detail screen and the player, and finally the
 * follow is undone. setUp gives each test a new app process and a Wi-Fi network before anything is
 * opened. The steps depend on their order: the notice appears only because the row was rewritten
 * to three episodes while the server reports four.
 */
package com.mobile.maze.follow;

import static com.mobile.maze.ui.PersonalActivityTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.mimeren.player.MainPlayActivity;
import com.mobile.maze.AppStart;
import com.mobile.maze.AppSystem;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.ui.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Following a series from its detail screen, and the check for new episodes that tells of them.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowServiceTest {

    /**
     * Id under which the first follow notification is posted; the test polls the shadow
     * NotificationManager for it and later checks that it is gone.
     */
    private static final int FIRST_NOTIFICATION = 428868119;

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppSystem.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @Test
    public void newEpisodesOfAFollowedSeriesAreToldAndTheNoticeOpensIt() throws Exception {
        MainActivity main = AppStart.main();
        // FollowService is set running before any follow is made, so it is in place for the check
        // requested below.
        AppSystem.runs(FollowService.class);
        VideoDetailActivity detail = detail(main, "v203");
        ImageView follow = (ImageView) detail.findViewById(R.id.follow_icon);
        // Waits until the icon can be clicked, and only then clicks it.
        AppSystem.until(() -> follow.isEnabled());
        follow.performClick();
        AppSystem.until(() -> icon(follow) == R.drawable.followed_button);
        // Right after following, the stored row holds the series' current count of four episodes.
        assertEquals(4, Follow.query("v203").getTotalCount());

        // followed when it had three episodes; the server now has four
        ContentValues older = new ContentValues();
        older.put(Follow.COLUMN_TOTAL_COUNT, 3);
        // Rewrites the stored count to three, one below the server's four, so the next check finds
        // one new episode.
        mApp.getContentResolver().update(Follow.CONTENT_URI, older, "content_id=?", new String[] {"v203"});
        // Requests a follow check with true; the notification waited for below is its result.
        FollowManager.getInstance().requestFollow(true);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSystem.until(() -> shadowOf(notifications).getNotification(FIRST_NOTIFICATION) != null);
        Notification notification = shadowOf(notifications).getNotification(FIRST_NOTIFICATION);
        // The notification uses custom RemoteViews, so they are inflated here to read its title
        // and content texts.
        View view = notification.contentView.apply(mApp, null);
        assertEquals(mApp.getString(R.string.title_follow_notification, "家有儿女"), Ui.text(view, R.id.push_title));
        assertEquals(mApp.getString(R.string.video_not_complete, 4), Ui.text(view, R.id.push_content));
        // The check has raised the stored count back to four, the server's count.
        assertEquals(4, Follow.query("v203").getTotalCount());

        notification.contentIntent.send();
        // The notice opens the detail screen for v203, marked as coming from a follow notification
        // and not asking to play.
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("v203", open.getStringExtra("content_id"));
        assertTrue(open.getBooleanExtra("from_follow_notification", false));
        assertFalse(open.getBooleanExtra("play_now", false));

        // the notice's Play action opens the detail playing, and takes the notice away
        view.findViewById(R.id.push_action).performClick();
        Intent playNow = shadowOf(mApp).getNextStartedActivity();
        assertTrue(playNow.getBooleanExtra("play_now", false));
        // The play-now intent is built into a real activity, so its start-up can remove the notice
        // and start the player.
        VideoDetailActivity playing = Robolectric.buildActivity(VideoDetailActivity.class, playNow).setup().get();
        assertNull(shadowOf(notifications).getNotification(FIRST_NOTIFICATION));
        Intent[] player = new Intent[1];
        // Polls until the detail screen starts another activity; the one-element array lets the
        // lambda hand the intent out.
        AppSystem.until(() -> (player[0] = shadowOf(playing).getNextStartedActivity()) != null);
        assertEquals(MainPlayActivity.class.getName(), player[0].getComponent().getClassName());

        // A second click on the same icon unfollows, which removes the row.
        follow.performClick();
        AppSystem.until(() -> icon(follow) == R.drawable.follow_button);
        assertNull(Follow.query("v203"));
    }

    /**
     * Returns the resource id that the icon's current drawable was created from, which tells
     * followed from not followed.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
