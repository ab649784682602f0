/*
 * Commands the playback controls send back to the player: volume, pause and resume, seek, and
 * buffering text.
 */
package com.solletia.player.core.player;

/**
 * 播放控制视图发往播放器的命令
 */
public interface PlayerEvent {

	void setVolume(int volume);

	void resumeFromPause();

	/**
	 * @param time		目标时间(毫秒)
	 * @param direction	0 拖动进度条, 1 快进快退按钮, 2 滑动手势
	 */
	void onSeek(int time, int direction);

	void pausePlay();

	void showBufferingText();
}
