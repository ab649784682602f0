/*
 * Native player operations, plus one callback interface for each kind of player event, each set
 * through its matching setter. VIDEO_SIZE_LOCK, being an interface field, is a single object
 * shared by every user of this interface, which is what lets the size handshake cross threads.
 */
package com.solletia.player.core.player;

import android.view.SurfaceHolder;

/**
 * 原生播放器的控制接口
 */
public interface MediaPlayerControl {

	/**
	 * The native thread waits on this lock after a video size change until the display side has
	 * taken the new size.
	 */
	Object VIDEO_SIZE_LOCK = new Object();

	interface PreparedListener {
		void onPrepared();
	}

	interface CompletionListener {
		void onCompletion();
	}

	interface VideoSizeChangedListener {
		void onVideoSizeChanged(int width, int height);
	}

	interface BufferingUpdateListener {
		void onBufferingUpdate(int percent);
	}

	interface InfoListener {
		void onInfo(int what, int extra);
	}

	interface ErrorListener {
		void onError(int what, int extra);
	}

	interface SeekCompleteListener {
		void onSeekComplete();
	}

	/**
	 * Declares no methods; it only names a listener type.
	 */
	interface OnCreatePreviewCompleteListener {
	}

	void start();

	void restart();

	void setDataSource(String path);

	void prepareAsync();

	void setDisplay(SurfaceHolder sh);

	void pause();

	void playerDetach();

	void close();

	void seekTo(int msec);

	int getVideoWidth();

	int getVideoHeight();

	/**
	 * Gives the player a DownloadService2 to read the speed from and to report its read position
	 * to.
	 */
	void setPlayerService(DownloadService2 service);

	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();

	void setOnErrorListener(ErrorListener l);

	void setOnBufferingUpdateListener(BufferingUpdateListener l);

	void reset(boolean enable);

	void startDrawFrame();

	void setOnInfoListener(InfoListener l);

	void setOnSeekCompleteListener(SeekCompleteListener l);

	void setOnPreparedListener(PreparedListener l);

	void setOnCompletionListener(CompletionListener l);

	void setOnVideoSizeChangedListener(VideoSizeChangedListener l);

	int getPlayerVideoRate();

	void release();
}
