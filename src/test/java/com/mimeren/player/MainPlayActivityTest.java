/*
 * Plays a video from a channel list in the built-in player, checks each of its controls, then
 * quits and plays it again to see the kept position and the changed download answer. The test runs
 * only against the Robolectric main looper's clock. It registers the media with ShadowMediaPlayer,
 * goes through AppStart and Plays to reach the player, and uses start to get past the surface that
 * Robolectric never creates. It uses drag for touch gestures and reads the app's download answers
 * from the broadcasts kept by the shadow application.
 */
package com.mimeren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.mobile.maze.AppStart;
import com.mobile.maze.AppSystem;
import com.mobile.maze.Plays;
import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.record.Records;
import com.mobile.maze.ui.MainActivity;
import com.mobile.maze.ui.Ui;
import com.mobile.maze.util.DownloadUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainPlayActivityTest {

    /**
     * The shadow player knows only media registered for this exact address, so the app must play
     * the same URL or preparation never finishes.
     */
    private static final String URL = "http://media.video.example/media/v502_1.mp4";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A tapped stream plays in the built-in player, which lands in the records. The player shows
     * title, clock, time and progress, pauses and plays, seeks and sets volume and brightness by
     * drags, keeps the position per address for the next play, and its download button downloads
     * the video; the app tells the player on each play whether the video can still be downloaded.
     */
    @Test
    public void playsAStreamWithItsControlsAndKeepsItsPlace() throws Exception {
        // ShadowMediaPlayer.MediaInfo takes a duration of 600000 ms and a preparation delay of
        // 1000 ms, which is why start idles 1000 ms after the surface appears.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(600000, 1000));
        // Brightness starts at 100 so that the later left-side drag can be checked against a known
        // starting value.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // A mounted card with all 100000 blocks free, so the download button has room to start a
        // download.
        AppSystem.sdCard(100000, 100000);
        MainActivity main = AppStart.main();
        Plays.network(ConnectivityManager.TYPE_WIFI, 0);
        Activity hot = Plays.channel(main, "热门");
        Ui.tap(hot, "深夜美食");
        MainPlayActivity player = AppStart.next(hot);
        // Tapping the video alone must write exactly one record row for content id "v502", before
        // playback even starts.
        Cursor record = app.getContentResolver().query(Records.CONTENT_URI, null,
                Records.COLUMN_CONTENT_ID + "=?", new String[] {"v502"}, null);
        assertEquals(1, record.getCount());
        record.close();

        // The first answer is recorded when the player starts, so downloadable reads it only after
        // start.
        VideoPlayer video = start(player);
        assertTrue(downloadable());
        assertEquals("深夜美食", Ui.text(player, R.id.text_title));
        assertTrue(Ui.text(player, R.id.textView_time).matches("\\d\\d:\\d\\d"));
        assertTrue(video.isPlaying());
        // After 10.5 s of looper clock the position shows as 10 s. The 600000 ms duration shows as
        // 00:10:00.
        idle(10500);
        assertEquals("00:10:00", Ui.text(player, R.id.textView_duration));
        assertEquals("00:00:10", Ui.text(player, R.id.textView_current_position));
        // The asserted 16 equals 10000 * 1000 / 600000 = 16.67 truncated, so a change to the bar's
        // scale or rounding changes this value.
        assertEquals(16, ((SeekBar) player.findViewById(R.id.PlaybackProgressBar)).getProgress());

        player.findViewById(R.id.btn_play).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(video.isPlaying());

        // Gestures are sent to the view that holds the video, not to the video itself.
        View screen = (View) video.getParent();
        // A 150 px drag to the right seeks. The test pins the resulting position at 66 s, and the
        // second play checks that same value.
        drag(screen, 100, 200, 250, 200);
        assertEquals(66, (int) video.getCurrentTime());
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A 175 px upward drag on the right (x = 240) raises the music volume by half its maximum,
        // with integer division: a maximum of 15 gives +7.
        drag(screen, 240, 300, 240, 125);
        assertEquals(volume + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same upward drag on the left (x = 80) raises the system setting from 100 to 225. The
        // window's own brightness follows as 225 / 255.
        drag(screen, 80, 300, 80, 125);
        assertEquals(225, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(225 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001f);

        player.findViewById(R.id.btn_download).performClick();
        // The download row is looked up by the id built from both the content id and the URL, so
        // the same video at another address would count as a separate download.
        Ui.waitFor(() -> DownloadStatusManager.getInstance().getDownloadInfoFromDbByContentId(
                DownloadUtil.buildDownloadContentId("v502", URL)) != null);

        player.findViewById(R.id.btn_quit).performClick();
        assertTrue(player.isFinishing());
        // The channel screen is still alive after the player finishes, so the same tap opens a new
        // player.
        Ui.tap(hot, "深夜美食");
        video = start(AppStart.next(hot));
        assertEquals(66, (int) video.getCurrentTime());
        // The download row now exists, so the newest answer is false.
        assertFalse(downloadable());
    }

    /** The app's last answer to the player's question whether the video can be downloaded. */
    private boolean downloadable() {
        // The shadow application keeps every broadcast in the order it was sent. Scanning from the
        // end returns the answer to the latest play, not the first one.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (MainPlayActivity.ACTION_DOWNLOAD_STATE_RES.equals(sent.get(i).getAction())) {
                return sent.get(i).getBooleanExtra(MainPlayActivity.EXTRA_DOWNLOAD_STATE, false);
            }
        }
        throw new AssertionError("no answer");
    }

    /**
     * Waits for the player's video view (the first play shows the gesture guide before it), whose
     * surface then appears; preparation and the start follow.
     */
    private static VideoPlayer start(Activity player) throws Exception {
        // Polls every 500 ms of looper clock, with no upper bound, until the view exists. On the
        // first play the gesture guide comes before it.
        while (Ui.find(player.getWindow().getDecorView(), VideoPlayer.class) == null) {
            idle(500);
        }
        VideoPlayer video = Ui.find(player.getWindow().getDecorView(), VideoPlayer.class);
        // Robolectric gives a SurfaceView a fake holder and never calls its callbacks, so
        // surfaceCreated is sent here by hand to let the player prepare.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(1000);
        return video;
    }

    /** A finger put down at the first point, moved to the second in steps, and lifted. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // All events share one down time. The move and up events follow 20 ms apart, so a 5-step
        // drag lasts 120 ms; from x 100 to 250 the moves pass 130, 160, 190, 220 and 250.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        // Lets the player handle the gesture's results before the caller asserts.
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
