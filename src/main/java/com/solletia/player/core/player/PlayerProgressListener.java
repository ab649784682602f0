/*
 * Player-to-screen callbacks for prepare, progress, end, errors, buffering and piece state.
 */
package com.solletia.player.core.player;

import java.util.BitSet;

/**
 * 播放器回调接口
 */
public interface PlayerProgressListener {

	void onPlayPrepared(int width, int height, int duration);

	void onPlayProgress(int progress);

	void onPlayFinished(int progress);

	void onPlayError(int error);

	/**
	 * PlayerWrapperImpl always passes 0 as accSpeed, and 0 as percent when buffering starts.
	 */
	void onBuffering(int percent, int speed, int accSpeed);

	void onBufferEnd();

	void onPieceState(BitSet s, int pieceSize);
}
