/*
 * Player operations as the screen sees them. hasInitPlayer tells whether initPlayer has run, and
 * in PlayerWrapperImpl the calls that reach the player do nothing before it.
 */
package com.solletia.player.core.player;

import android.view.SurfaceHolder;

/**
 * 播放器封装，把原生播放器的事件转为 PlayerProgressListener 回调
 */
public interface PlayerWrapper {

	/**
	 * 记录期望的播放状态; 准备完成时按此状态决定是否开始播放
	 */
	void setPlaying(boolean playing);

	boolean isPrepared();

	void pause();

	void resume();

	void setPlayPath(String path);

	void setStartPosition(int position);

	void release();

	void seekTo(int position);

	void setPlayerListener(PlayerProgressListener listener);

	void suspend();

	void setDisplay(SurfaceHolder holder);

	boolean hasInitPlayer();

	void initPlayer();
}
