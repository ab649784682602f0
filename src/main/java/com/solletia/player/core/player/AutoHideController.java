/*
 * Tracks playback UI state and drives a timed hide task on an Android Handler. Subclasses supply
 * the view and the show, hide and progress hooks, and most callbacks are empty defaults they can
 * override. setPlayEnabled picks which hook runs. scheduleAutoHide and cancelAutoHide share the
 * handler and the autoHideScheduled flag.
 */
package com.solletia.player.core.player;

import android.os.Handler;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.TimeZone;

public abstract class AutoHideController implements PlayerUi {
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
	protected int ratioMode = 0;

	{
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT +08:00, GMT +0800"));
	}

	/**
	 * Created during field initialization, so it posts to the Looper of the thread that constructs
	 * the controller.
	 */
	protected Handler handler = new Handler();
	protected int seekStep = 15000;
	private boolean autoHideScheduled = false;

	protected boolean isPlayPrepared = false;
	protected boolean isPlaying = false;
	protected boolean isControlsShowing = false;

	public abstract View createView();

	protected abstract void onHide();

	protected abstract void onShowInternal();

	public abstract void updateProgress();

	public void onPlayerEvent(PlayerEvent event) {

	}

	public void setTitle(CharSequence title) {
		
	}

	public void onProgressChanged(int progress) {

	}

	public void onSecondaryProgress(int progress) {

	}

	public void onShow() {

	}

	public void onBufferChanged(int percentage) {

	}

	public void setOrientation(int orientation) {

	}

	public void setSubtitle(CharSequence subtitle) {

	}

	public void setCallback(PlaybackCallback listener) {
		// do nothing by default
	}

	public void onTracksChanged(BitSet tracks, int selection) {
		// do nothing by default
	}

	public void onSeekProgress(float offset) {

	}

	/**
	 * The flag is stored before the hook runs, so onShowInternal or onHide already sees the new
	 * isPlayPrepared.
	 */
	public final void setPlayEnabled(final boolean showing) {
		this.isPlayPrepared = showing;
		if (this.isPlayPrepared) {
			onShowInternal();
		} else {
			onHide();
		}
	}

	public boolean isLocked() {
		return false;
	}

	public boolean onKeyDown(int keyCode) {
		return false;
	}

	/**
	 * 规划自动隐藏UI
	 */
	protected final void scheduleAutoHide() {
		if (handler == null) {
			return;
		}
		autoHideScheduled = true;

		// Removing first keeps at most one hideTask pending, so repeated calls restart the 4000 ms
		// countdown instead of stacking.
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, 4000);
	}

	/**
	 * 取消自动隐藏UI
	 */
	protected final void cancelAutoHide() {
		if (autoHideScheduled && handler != null) {
			handler.removeCallbacks(hideTask);
			autoHideScheduled = false;
		}
	}

	/**
	 * Runs on the handler's thread 4000 ms after scheduleAutoHide and calls the subclass's
	 * updateProgress.
	 */
	Runnable hideTask = new Runnable() {
		
		@Override
		public void run() {
			updateProgress();
		}
	};
}
