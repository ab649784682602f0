/*
 * Robolectric test of MessageService: it runs onHandleIntent directly with a "force" intent and
 * checks the notifications posted, checks that a repeat run posts none, then fires one
 * notification's content intent and inspects the resulting broadcast and activity start. The
 * expected counts and values depend on what ContentServer.start serves.
 */
package com.mimeren.eshore.message;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.MoreVideoAcivitiy;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @Test
    public void newMessagesShowOnceAndATapBroadcastsTheirPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MessageService.class).putExtra("force", true);
        // create() runs the service's onCreate; onHandleIntent is then called directly on the test
        // thread.
        MessageService service = Robolectric.buildService(MessageService.class, intent).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);

        service.onHandleIntent(intent);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // A second fetch asks only for messages after the last one seen: none.
        manager.cancelAll();
        service.onHandleIntent(intent);
        assertEquals(0, Shadows.shadowOf(manager).getAllNotifications().size());

        // The tap on the subject message's notification reaches CommandReceiver, which opens
        // the subject.
        for (Notification notification : shown) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            if ("本周热播".equals(String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)))) {
                notification.contentIntent.send();
            }
        }
        // Runs the queued main-looper work, so the broadcast and its receiver finish before the
        // checks.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken, so earlier broadcasts do not affect the checks.
        Intent page = sent.get(sent.size() - 1);
        assertEquals("com.mimeren.eshore.action.apppage", page.getAction());
        assertEquals(2, page.getIntExtra("message_id", -1));
        assertEquals("maze://subject_detail?id=s1", page.getStringExtra("apppage_params"));
        // getNextStartedActivity returns the first activity start Robolectric recorded.
        assertEquals(MoreVideoAcivitiy.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
