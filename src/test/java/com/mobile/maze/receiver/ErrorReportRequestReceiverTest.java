/*
 * Makes the media player fail on one stream URL, then counts the play reports the content server
 * keeps, to check who reports a failed play and how often. Reports are counted from the size they
 * had before the test, so earlier reports on the same server do not matter. The first play must
 * add exactly two reports, and a second play soon after must add exactly one.
 */
package com.mobile.maze.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.mobile.maze.AppStart;
import com.mobile.maze.Plays;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.server.ContentServer;
import com.mobile.maze.ui.Ui;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportRequestReceiverTest {

    /**
     * Path under which the content server keeps the report requests.
     */
    private static final String REPORT = "/kuaikan/user/report.json";

    /**
     * A stream that the built-in player cannot open is reported twice to the server: by the
     * player's tracker and through this receiver, both as a failed play.
     * Within a minute a second failure of the same video comes only from the tracker.
     */
    @Test
    public void aFailedPlayIsReportedByTheTrackerAndThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://media.video.example/media/v801_1.mp4";
        // Registers an IOException for this data source, so the player fails when it opens this
        // stream.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(url)),
                new IOException("no such stream"));
        // Reports kept before the test; only the ones added after this point are counted.
        List<String> before = ContentServer.start().getKept(REPORT);
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        Activity fashion = Plays.channel(AppStart.main(), "时尚");
        play(fashion);
        // Waits for both reports of the first failure.
        Ui.waitFor(() -> ContentServer.start().getKept(REPORT).size() == before.size() + 2);
        List<String> reports = ContentServer.start().getKept(REPORT).subList(before.size(), before.size() + 2);
        // Each report must carry the video, its encoded URL, position 0 and the failed state; the
        // trailing & keeps the state from matching only the start of a longer value.
        String query = "content_id=v801&url=" + Uri.encode(url) + "&position=0&state=";
        assertTrue(reports.toString(), reports.get(0).contains(query + ApkStore.PLAY_STATE_FAILED_PLAYER_REPORT + "&")
                && reports.get(1).contains(query + ApkStore.PLAY_STATE_FAILED_PLAYER_REPORT + "&"));

        play(fashion);
        Ui.waitFor(() -> ContentServer.start().getKept(REPORT).size() == before.size() + 3);
        // After the third report arrives, another half second gives a late fourth one time to show
        // up before the count is checked.
        Thread.sleep(500);
        List<String> all = ContentServer.start().getKept(REPORT);
        assertEquals(before.size() + 3, all.size());
        assertTrue(all.get(before.size() + 2).contains(query + ApkStore.PLAY_STATE_FAILED_PLAYER_REPORT + "&"));
    }

    /** Taps the video and opens the player, which tries the stream after its first-play guide. */
    private static void play(Activity list) throws Exception {
        Ui.tap(list, "秀场前线");
        AppStart.next(list);
        // Four seconds of main-looper time let the player get past its guide and reach the stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
