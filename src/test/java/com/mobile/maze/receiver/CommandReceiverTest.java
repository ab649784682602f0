/*
 * Checks that push messages fetched by MessageService become notifications, and that tapping one
 * opens the screen its link names: a video detail or a subject list. The fetch is forced, and the
 * test waits for both notifications before tapping them by title. The last tap is made with the
 * network off and must start no activity.
 */
package com.mobile.maze.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.mimeren.eshore.message.MessageService;
import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.R;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.MoreVideoAcivitiy;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.ui.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {

    @Test
    public void pushedPageOpensTheVideoDetailOrTheSubjectItNames() throws Exception {
        MainActivity main = AppStart.main();
        Application app = RuntimeEnvironment.getApplication();
        // The force extra is set on the start intent; the test then waits for the two
        // notifications that this fetch yields.
        Intent fetch = new Intent(app, MessageService.class).putExtra("force", true);
        Robolectric.buildService(MessageService.class, fetch).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications must be posted before either is tapped, because tap finds them by
        // title.
        Ui.waitFor(() -> Shadows.shadowOf(manager).getAllNotifications().size() == 2);

        // 星际远航 上线: maze://video_detail?type=1&id=v101
        tap(manager, "星际远航 上线");
        VideoDetailActivity detail = AppStart.next(main);
        // from_push marks the detail screen as opened from a notification.
        assertTrue(detail.getIntent().getBooleanExtra("from_push", false));
        Ui.waitFor(() -> "星际远航".equals(Ui.text(detail, R.id.video_title)));

        // 本周热播: maze://subject_detail?id=s1
        tap(manager, "本周热播");
        MoreVideoAcivitiy subject = AppStart.next(main);
        ListView list = Ui.pageList(subject);
        // The subject list holds five videos, and its first row is checked by title.
        assertEquals(5, Ui.rows(list).getCount());
        assertEquals("长安故事", ((VideoInfo) Ui.rows(list).getItem(0)).getTitle());

        // Offline, a push opens nothing.
        Plays.network(-1, 0);
        // The same notice as above is tapped, so only the network state differs from the earlier
        // tap.
        tap(manager, "本周热播");
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** Taps the notification of the push message titled title; its broadcast is delivered. */
    private static void tap(NotificationManager manager, String title) throws Exception {
        // Every notification whose title extra matches is sent, so duplicate titles would each
        // fire.
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)))) {
                notification.contentIntent.send();
            }
        }
        // This always-true wait still passes through Ui.waitFor, giving the sent intent time to be
        // handled before the caller checks results.
        Ui.waitFor(() -> true);
    }
}
