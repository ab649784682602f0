/*
 * Callback contract with three hooks: set an index, set a float level, and reset.
 */
package com.solletia.player.core.player;

/**
 * 播放模块回调接口
 */
public interface PlaybackCallback {

	void setIndex(int index);

	void setLevel(float level);

	void reset();
}
