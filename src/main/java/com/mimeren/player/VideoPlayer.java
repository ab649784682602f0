/*
 * Plays video on its own surface by wrapping a single MediaPlayer and reporting progress to a
 * PlayStateListener. play() discards any previous player, builds a new one for the given Uri and
 * registers this view as its listener. If a surface already exists it prepares at once; otherwise
 * surfaceCreated() prepares later. Asynchronous preparation ends in onPrepared(), which starts the
 * one-second progress loop on mHandler and then calls start(), which seeks to any saved position.
 * mCurrentState and mSaveSeekTime are shared by all of these paths. Positions are kept in whole
 * seconds, and surfaceDestroyed() saves one before releasing the player.
 */
package com.mimeren.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mimeren.player.util.DolphinPlayerTracker;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class VideoPlayer extends SurfaceView implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
    /**
     * Message code for the self-reposting progress tick handled by mHandler.
     */
    private static final int MSG_REFRESH_PLAY_PROGRESS = 0;
    private static final int REFRESH_DELAY_TIME = 1000;
    /**
     * mCurrentState is only ever set to ERROR, INITIALIZED, PREPARING, PREPARED or RESETTED;
     * STATE_PLAYING is never stored here and is only reported by getCurrentState().
     */
    static final int STATE_ERROR = -1;
    static final int STATE_INITIALIZED = 0;
    static final int STATE_PLAYING = 3;
    static final int STATE_PREPARED = 2;
    static final int STATE_PREPARING = 1;
    static final int STATE_RESETTED = 4;
    private static final String tag = "Dolphin Player";
    /**
     * Cached duration in seconds; -1 means not yet known, and getDuration() fills it once the
     * player is prepared.
     */
    private double mDuration;
    private Map<String, String> mHeaders;
    private MediaPlayer mPlayer = null;
    private int mSurfaceWidth;
    private DolphinPlayerTracker mPlayTracker;
    private SurfaceHolder mSurfaceHolder = null;
    private int mVideoWidth;
    /**
     * Position in seconds to resume from; start() applies it once and then clears it to 0.
     */
    protected int mSaveSeekTime;
    private int mSurfaceHeight;
    private int mVideoHeight;
    protected int mCurrentState = STATE_ERROR;
    private boolean mSkipPrepare = false;
    /**
     * Set by pause() while preparation is still running, so that onPrepared() reports a paused
     * state instead of starting playback.
     */
    protected boolean mPauseDuringPreparing = false;
    private int mCurrentBuffering = 0;
    private Uri mCurrentPlayFile = null;
    private PlayStateListener mPlayStateListener;
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.e(VideoPlayer.tag, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(VideoPlayer.tag, "surfaceCreated");
            VideoPlayer.this.mSurfaceHolder = holder;
            if (VideoPlayer.this.mPlayer != null) {
                VideoPlayer.this.mPlayer.setDisplay(VideoPlayer.this.mSurfaceHolder);
                VideoPlayer.this.mPlayer.setScreenOnWhilePlaying(true);
            }
            if (VideoPlayer.this.getStartWhenPrepared()) {
                VideoPlayer.this.prepare();
                VideoPlayer.this.setStartWhenPrepared(false);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(VideoPlayer.tag, "surfaceDestroyed");
            if (VideoPlayer.this.mPlayer != null) {
                VideoPlayer.this.mSaveSeekTime = VideoPlayer.this.mPlayer.getCurrentPosition() / 1000;
                Log.e(VideoPlayer.tag, "saveseektime:" + VideoPlayer.this.mSaveSeekTime);
                if (VideoPlayer.this.mCurrentState == VideoPlayer.STATE_PREPARING && VideoPlayer.this.mPlayTracker != null) {
                    VideoPlayer.this.mPlayTracker.trackPlayCancel();
                }
                VideoPlayer.this.release();
            }
            VideoPlayer.this.mCurrentState = VideoPlayer.STATE_RESETTED;
            VideoPlayer.this.mSurfaceHolder = null;
        }
    };
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int position = (int) VideoPlayer.this.getCurrentTime();
                int duration = (int) VideoPlayer.this.getDuration();
                if (VideoPlayer.this.mPlayStateListener != null) {
                    VideoPlayer.this.mPlayStateListener.onPlaying(position, VideoPlayer.this.mCurrentBuffering, duration);
                }
                sendEmptyMessageDelayed(VideoPlayer.MSG_REFRESH_PLAY_PROGRESS, 1000L);
            }
        }
    };
    private boolean mStartWhenPrepared = false;

    /**
     * The skipPrepare argument is not stored by either constructor; initVideoPlayer() always sets
     * mSkipPrepare to false.
     */
    public VideoPlayer(Context context, Boolean skipPrepare) {
        this(context, skipPrepare, null);
    }

    public VideoPlayer(Context context, Boolean skipPrepare, DolphinPlayerTracker playTracker) {
        super(context);
        this.mPlayTracker = playTracker;
        initVideoPlayer();
    }

    private void initVideoPlayer() {
        getHolder().addCallback(this.mSHCallback);
        this.mSkipPrepare = false;
        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Surface type 3 is SURFACE_TYPE_PUSH_BUFFERS, which older Android versions need before a
        // MediaPlayer can draw into a SurfaceView.
        getHolder().setType(3);
        requestFocus();
    }

    public void setPlayTracker(DolphinPlayerTracker playTracker) {
        this.mPlayTracker = playTracker;
    }

    /**
     * Returns the player position in seconds as a fraction, e.g. 12345 ms gives 12.345. It returns
     * 0 whenever the state is not PREPARED, including before preparation and after an error.
     */
    public double getCurrentTime() {
        int nPosition;
        if (this.mPlayer == null || this.mCurrentState != STATE_PREPARED) {
            return 0.0d;
        }
        nPosition = this.mPlayer.getCurrentPosition();
        return nPosition / 1000.0d;
    }

    /**
     * Caches the first positive duration, e.g. 125500 ms becomes 125.5 s. Any call made while not
     * prepared resets the cache to -1.
     */
    public double getDuration() {
        if (this.mPlayer != null && this.mCurrentState == STATE_PREPARED) {
            if (this.mCurrentState == STATE_PREPARED) {
                if (this.mDuration > 0.0d) {
                    return this.mDuration;
                }
                this.mDuration = this.mPlayer.getDuration() / 1000.0d;
                return this.mDuration;
            }
            this.mDuration = -1.0d;
            return this.mDuration;
        }
        this.mDuration = -1.0d;
        return this.mDuration;
    }

    public int getCurrentBuffingPercent() {
        return this.mCurrentBuffering;
    }

    public boolean isPlaying() {
        if (this.mCurrentState == STATE_PREPARED && this.mPlayer != null) {
            return this.mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * The player is reset and released, and mPlayer is nulled, so later calls see no player. The
     * state changes only when a player actually existed.
     */
    public void release() {
        if (this.mPlayer != null) {
            stopRrefreshProgress();
            this.mPlayer.reset();
            this.mPlayer.release();
            this.mPlayer = null;
            this.mCurrentState = STATE_RESETTED;
        }
    }

    public boolean isPause() {
        return !isPlaying();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(this.mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.mVideoHeight, heightMeasureSpec);
        if (this.mVideoWidth > 0 && this.mVideoHeight > 0) {
            if (this.mVideoWidth * height > this.mVideoHeight * width) {
                height = (this.mVideoHeight * width) / this.mVideoWidth;
            } else if (this.mVideoWidth * height < this.mVideoHeight * width) {
                width = (this.mVideoWidth * height) / this.mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Prefers the live position while prepared and playing past zero; otherwise it returns the
     * last saved seconds.
     */
    public int getSaveSeekTime() {
        if (getCurrentTime() <= 0.0d) {
            return this.mSaveSeekTime;
        }
        return (int) getCurrentTime();
    }

    public void setSaveSeekTime(int seekto) {
        this.mSaveSeekTime = seekto;
    }

    /**
     * The argument is multiplied by 1000 for MediaPlayer.seekTo(), which takes milliseconds, so it
     * is treated as seconds: seek(90) seeks to 90000 ms. When the player is not prepared, the
     * value is only saved for start() to apply later.
     */
    public void seek(int microsecond) {
        stopRrefreshProgress();
        if (this.mCurrentState == STATE_PREPARED) {
            if (this.mPlayer != null) {
                Log.w(tag, "start to seek:" + microsecond);
                if (this.mPlayStateListener != null) {
                    this.mPlayStateListener.onLoadingStart();
                }
                this.mPlayer.seekTo(microsecond * 1000);
                // Restarts the progress loop, which also calls onPlayStart again; onSeekComplete()
                // later sends onLoadingEnd to match the onLoadingStart above.
                startRefreshPlayProgress();
                return;
            }
            return;
        }
        this.mSaveSeekTime = microsecond;
    }

    /**
     * Does nothing unless the player is prepared. A pending saved position is applied before
     * playback begins and cleared, so later starts do not jump back.
     */
    public void start() {
        if (this.mCurrentState == STATE_PREPARED && this.mPlayer != null) {
            if (this.mSaveSeekTime > 0 && this.mSaveSeekTime != this.mPlayer.getDuration()) {
                seek(this.mSaveSeekTime);
                this.mSaveSeekTime = 0;
            }
            this.mPlayer.start();
            // Below API 17 there is no rendering-start info event, so success is tracked here;
            // onInfo() does it on newer versions.
            if (Build.VERSION.SDK_INT < 17 && this.mPlayTracker != null) {
                this.mPlayTracker.trackPlaySuccess();
            }
        }
    }

    public void stopPlayback() {
        if (this.mCurrentState == STATE_PREPARED && this.mPlayer != null) {
            this.mPlayer.stop();
        }
    }

    public void stopRrefreshProgress() {
        this.mHandler.removeMessages(MSG_REFRESH_PLAY_PROGRESS);
    }

    public void setPlayStateListener(PlayStateListener playStateListener) {
        this.mPlayStateListener = playStateListener;
    }

    /**
     * Null or empty paths return false without touching the file system.
     */
    public static boolean isFileExist(String mFilePath) {
        return !TextUtils.isEmpty(mFilePath) && new File(mFilePath).exists();
    }

    /**
     * Saves the position (0 unless the player is prepared) and releases the player without
     * reset(). Unlike release(), it leaves mCurrentState as it was.
     */
    public void close() {
        stopRrefreshProgress();
        if (this.mPlayer != null) {
            this.mSaveSeekTime = (int) getCurrentTime();
            this.mPlayer.release();
            this.mPlayer = null;
        }
    }

    /**
     * Needs mPlayer to have been created by play(). In the normal path, prepareAsync() returns at
     * once and onPrepared() follows later. The other branch calls onPrepared() directly when the
     * player is already prepared, then clears the skip flag.
     */
    public void prepare() {
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onPlayPrepareing(this.mCurrentPlayFile);
        }
        if (!this.mSkipPrepare) {
            this.mPlayer.prepareAsync();
            this.mCurrentState = STATE_PREPARING;
            return;
        }
        if (this.mCurrentState >= STATE_PREPARED) {
            onPrepared(this.mPlayer);
        }
        this.mSkipPrepare = false;
    }

    public boolean play(int saveTime, Uri playFile) {
        this.mSaveSeekTime = saveTime;
        boolean success = true;
        // Ask the music service to pause so its audio does not overlap the video.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getContext().sendBroadcast(i);
        // Any earlier player is released first, so mPlayer is always null on the next line and a
        // fresh player is built for each call.
        release();
        if (this.mPlayer == null) {
            try {
                this.mPlayer = new MediaPlayer();
                this.mCurrentPlayFile = playFile;
                this.mPauseDuringPreparing = false;
                this.mVideoHeight = 0;
                this.mVideoWidth = 0;
                if (this.mPlayTracker != null) {
                    this.mPlayTracker.trackPlay();
                }
                this.mPlayer.setDataSource(getContext(), this.mCurrentPlayFile);
                this.mDuration = -1.0d;
                this.mCurrentBuffering = 0;
                this.mPlayer.setOnBufferingUpdateListener(this);
                this.mPlayer.setOnCompletionListener(this);
                this.mPlayer.setOnPreparedListener(this);
                this.mPlayer.setOnErrorListener(this);
                this.mPlayer.setOnSeekCompleteListener(this);
                this.mPlayer.setOnInfoListener(this);
                // Stream type 3 is AudioManager.STREAM_MUSIC, so volume keys and audio focus treat
                // the video as media.
                this.mPlayer.setAudioStreamType(3);
                if (!this.mSkipPrepare) {
                    this.mCurrentState = STATE_INITIALIZED;
                }
            } catch (IOException ex) {
                // A failure to open the source leaves the new player allocated but unprepared,
                // reports error code 1 to the listener and returns false before any surface
                // handling.
                Log.e(tag, "Unable to open content: " + this.mCurrentPlayFile, ex);
                this.mCurrentState = STATE_INITIALIZED;
                this.mPlayStateListener.onPlayError(this.mCurrentPlayFile, 1);
                success = false;
                if (this.mPlayTracker != null) {
                    this.mPlayTracker.trackPlayError();
                }
                return success;
            } catch (IllegalArgumentException ex2) {
                Log.w(tag, "Unable to open content: " + this.mCurrentPlayFile, ex2);
                this.mCurrentState = STATE_INITIALIZED;
                this.mPlayStateListener.onPlayError(this.mCurrentPlayFile, 1);
                success = false;
                if (this.mPlayTracker != null) {
                    this.mPlayTracker.trackPlayError();
                }
                return success;
            }
        }
        // Without a surface, preparation is deferred by setting the flag that surfaceCreated()
        // checks; the method still returns true.
        if (this.mSurfaceHolder != null) {
            this.mPlayer.setDisplay(this.mSurfaceHolder);
            this.mPlayer.setScreenOnWhilePlaying(true);
            prepare();
        } else {
            setStartWhenPrepared(true);
        }
        return success;
    }

    /**
     * Each call fires onPlayStart and queues another tick. Callers run stopRrefreshProgress()
     * first, as resume() and seek() do, so that two loops never run at once.
     */
    public void startRefreshPlayProgress() {
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onPlayStart(this.mCurrentPlayFile);
        }
        this.mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PLAY_PROGRESS, 1000L);
    }

    /**
     * While preparing there is nothing to pause, so the request is remembered for onPrepared(). In
     * every case the progress loop stops and the listener hears onPlayPause.
     */
    public void pause() {
        if (isPlaying()) {
            if (this.mPlayer == null) {
                return;
            }
            this.mPlayer.pause();
        } else if (this.mCurrentState == STATE_PREPARING) {
            this.mPauseDuringPreparing = true;
        }
        stopRrefreshProgress();
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onPlayPause(this.mCurrentPlayFile);
        }
    }

    /**
     * A prepared player simply restarts. In any other state, such as after an error, close or
     * surface loss, the whole source is reopened from the saved seconds.
     */
    public void resume() {
        if (this.mCurrentState == STATE_PREPARED && this.mPlayer != null) {
            this.mPlayer.start();
        } else {
            play(this.mSaveSeekTime, this.mCurrentPlayFile);
        }
        stopRrefreshProgress();
        startRefreshPlayProgress();
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onPlayResume(this.mCurrentPlayFile);
        }
    }

    public int getCurrentState() {
        return isPlaying() ? STATE_PLAYING : this.mCurrentState;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e(tag, "STATE_PREPARED");
        this.mCurrentState = STATE_PREPARED;
        this.mVideoWidth = mp.getVideoWidth();
        this.mVideoHeight = mp.getVideoHeight();
        if (!(this.mVideoHeight == 0 || this.mVideoWidth == 0)) {
            this.mSurfaceHolder.setFixedSize(this.mVideoWidth, this.mVideoHeight);
        }
        // A pause requested during preparation keeps playback stopped. Sending start then pause
        // lets the listener reach the same paused state it would see after a normal pause.
        if (this.mPauseDuringPreparing) {
            this.mPauseDuringPreparing = false;
            if (this.mPlayStateListener != null) {
                this.mPlayStateListener.onPlayStart(this.mCurrentPlayFile);
                this.mPlayStateListener.onPlayPause(this.mCurrentPlayFile);
                return;
            }
            return;
        }
        if (this.mPlayer != null) {
            Log.e(tag, "onPrepared");
            startRefreshPlayProgress();
            start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.e(tag, "onVideoSizeChanged:" + width + "," + height);
        this.mVideoWidth = mp.getVideoWidth();
        this.mVideoHeight = mp.getVideoHeight();
        if (this.mVideoWidth != 0 && this.mVideoHeight != 0) {
            getHolder().setFixedSize(this.mVideoWidth, this.mVideoHeight);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.e(tag, "onSeekComplete:" + getCurrentTime());
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onLoadingEnd();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(tag, "onCompletion:");
        stopRrefreshProgress();
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onPlayStop(this.mCurrentPlayFile);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(tag, "onError:" + what + "extra:" + extra);
        if (this.mPlayStateListener != null) {
            this.mPlayStateListener.onPlayError(this.mCurrentPlayFile, extra);
        }
        if (this.mPlayTracker != null && this.mCurrentState == STATE_PREPARING) {
            this.mPlayTracker.trackPlayError();
        }
        this.mSaveSeekTime = (int) getCurrentTime();
        this.mCurrentState = STATE_ERROR;
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent is only stored; listeners receive it on the next progress tick.
        this.mCurrentBuffering = percent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case 3:
                Log.e(tag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                if (Build.VERSION.SDK_INT >= 17 && this.mPlayTracker != null) {
                    this.mPlayTracker.trackPlaySuccess();
                }
                break;
            case 700:
                Log.e(tag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case 701:
                Log.e(tag, "MEDIA_INFO_BUFFERING_START:");
                if (this.mPlayStateListener != null) {
                    this.mPlayStateListener.onLoadingStart();
                    break;
                }
                break;
            case 702:
                Log.e(tag, "MEDIA_INFO_BUFFERING_END:");
                if (this.mPlayStateListener != null) {
                    this.mPlayStateListener.onLoadingEnd();
                    break;
                }
                break;
            case 800:
                Log.e(tag, "MEDIA_INFO_BAD_INTERLEAVING:");
                break;
            case 801:
                Log.e(tag, "MEDIA_INFO_NOT_SEEKABLE:");
                break;
            case 802:
                Log.e(tag, "MEDIA_INFO_METADATA_UPDATE:");
                break;
        }
        return false;
    }

    /**
     * This only stores the holder. It does not attach the holder to the current player; play() and
     * surfaceCreated() do that.
     */
    public void setDisplay(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
    }

    public SurfaceHolder getmSurfaceHolder() {
        return this.mSurfaceHolder;
    }

    public void setStartWhenPrepared(boolean willPlay) {
        this.mStartWhenPrepared = willPlay;
    }

    public boolean getStartWhenPrepared() {
        return this.mStartWhenPrepared;
    }
}
