/*
 * Wraps the shared native player. initPlayer fetches it and registers this object for every event.
 * setPlayPath starts an asynchronous prepare, and onPrepared seeks, starts and begins the
 * once-a-second progress loop. Calls made before initPlayer or after release find mPlayer null and
 * do nothing.
 */
package com.solletia.player.core.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.player.utils.LogUtils;

/**
 * PlayerWrapper on the process-wide NativePlayerN. Player events arrive on the handler of the
 * thread that calls initPlayer(); while prepared, the position is reported once a second.
 */
public class PlayerWrapperImpl implements PlayerWrapper,
		MediaPlayerControl.PreparedListener, MediaPlayerControl.CompletionListener,
		MediaPlayerControl.VideoSizeChangedListener, MediaPlayerControl.BufferingUpdateListener,
		MediaPlayerControl.InfoListener, MediaPlayerControl.ErrorListener {

	private static final String TAG = "PlayerWrapperImpl";
	private static final int PROGRESS_INTERVAL = 1000;

	private final Context mContext;
	private NativePlayerN mPlayer;
	private PlayerProgressListener mListener;
	/**
	 * Created without a looper argument, so it binds to the thread that constructs this object,
	 * which must have a Looper; the progress task runs on that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Defaults to true, so a prepared source starts playing unless setPlaying(false) was called
	 * first.
	 */
	private boolean mPlaying = true;
	private boolean mPrepared = false;
	/**
	 * Not cleared by setPlayPath, so it also applies to later sources until it is set again.
	 */
	private int mStartPosition = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	private final Runnable mProgressTask = new Runnable() {

		@Override
		public void run() {
			// The loop ends on its own once release clears mPlayer or a new setPlayPath clears
			// mPrepared, because it then simply does not repost.
			if (mPlayer != null && mPrepared) {
				if (mListener != null) {
					mListener.onPlayProgress(mPlayer.getCurrentPosition());
				}
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public PlayerWrapperImpl(Context context) {
		mContext = context;
	}

	@Override
	public void initPlayer() {
		LogUtils.debug(TAG, "initPlayer context: " + mContext);
		mPlayer = NativePlayerN.getInstance();
		mPlayer.replaceHandler();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnErrorListener(this);
	}

	@Override
	public boolean hasInitPlayer() {
		return mPlayer != null;
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void setPlayPath(String path) {
		if (mPlayer != null) {
			// Cleared before the new prepare, so isPrepared and the progress loop treat the old
			// source as gone.
			mPrepared = false;
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		}
	}

	@Override
	public void setStartPosition(int position) {
		mStartPosition = position;
	}

	@Override
	public void setPlaying(boolean playing) {
		mPlaying = playing;
	}

	@Override
	public boolean isPrepared() {
		return mPrepared;
	}

	@Override
	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	@Override
	public void resume() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	@Override
	public void suspend() {
		if (mPlayer != null) {
			mPlayer.playerDetach();
		}
	}

	@Override
	public void seekTo(int position) {
		if (mPlayer != null) {
			mPlayer.seekTo(position);
		}
	}

	@Override
	public void setPlayerListener(PlayerProgressListener listener) {
		mListener = listener;
	}

	@Override
	public void release() {
		// Stopped first so that no queued progress run reaches the player during teardown.
		mHandler.removeCallbacks(mProgressTask);
		mPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer.close();
			// Nulling makes hasInitPlayer false; initPlayer must run again before this wrapper is
			// reused.
			mPlayer = null;
		}
	}

	@Override
	public void onPrepared() {
		mPrepared = true;
		// The seek comes before start, so playback begins at the saved position, e.g. 30000 ms,
		// rather than at 0.
		if (mStartPosition > 0) {
			mPlayer.seekTo(mStartPosition);
		}
		if (mPlaying) {
			mPlayer.start();
		}
		if (mListener != null) {
			// Width and height are the last values from onVideoSizeChanged, or 0 and 0 if none
			// arrived before prepare.
			mListener.onPlayPrepared(mVideoWidth, mVideoHeight, mPlayer.getDuration());
		}
		// Removing first means a repeated prepare leaves one progress loop, not two.
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
	}

	@Override
	public void onCompletion() {
		mHandler.removeCallbacks(mProgressTask);
		if (mListener != null) {
			// Reports the final position after the progress loop has been stopped.
			mListener.onPlayFinished(mPlayer.getCurrentPosition());
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// The native thread waits after posting the size; it may go on now.
		synchronized (MediaPlayerControl.VIDEO_SIZE_LOCK) {
			// notifyAll releases every thread waiting on the shared lock.
			MediaPlayerControl.VIDEO_SIZE_LOCK.notifyAll();
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		if (mListener != null) {
			// The third argument, accSpeed, is always 0 here.
			mListener.onBuffering(percent, mPlayer.getDownloadSpeed(), 0);
		}
	}

	@Override
	public void onInfo(int what, int extra) {
		if (mListener == null) {
			return;
		}
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			// Buffering start is reported as 0 percent with the current speed; all other info
			// codes are ignored.
			mListener.onBuffering(0, mPlayer.getDownloadSpeed(), 0);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mListener.onBufferEnd();
		}
	}

	@Override
	public void onError(int what, int extra) {
		LogUtils.error(TAG, "onError what: " + what + " extra: " + extra);
		if (mListener != null) {
			// Only what is passed on; extra goes only to the log.
			mListener.onPlayError(what);
		}
	}
}
