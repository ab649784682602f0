/*
 * The playback control view: the player screen builds it with createView and then drives it with
 * play state, position and duration, title, tracks, subtitle, buffering text and key presses.
 * setCallback and onPlayerEvent give it its routes back to the player.
 */
package com.solletia.player.core.player;

import android.view.View;

import java.util.BitSet;

/**
 * 播放控制视图接口，由播放器界面驱动
 */
public interface PlayerUi {

	View createView();

	void showPlaying();

	void showPaused();

	void setCurrentPosition(int currentPosition);

	void setDuration(int duration);

	void setCallback(PlaybackCallback callback);

	void onPlayerEvent(PlayerEvent listener);

	boolean onKeyDown(int keyCode);

	/**
	 * 更新电量
	 */
	void onProgressChanged(int percent);

	/**
	 * 设置当前亮度 0~1
	 */
	void onSeekProgress(float posRatio);

	/**
	 * 设置最大音量
	 */
	void onBufferChanged(int maxVolume);

	/**
	 * 设置当前音量
	 */
	void onSecondaryProgress(int volume);

	void setTitle(String title);

	void setOrientation(int orientation);

	void onTracksChanged(BitSet tracks, int selectedTrack);

	void showBufferingText(CharSequence text);

	void setSubtitle(CharSequence text);

	/**
	 * 隐藏缓冲信息
	 */
	void onShow();

	void setPlayEnabled(boolean enabled);

	boolean isLocked();
}
