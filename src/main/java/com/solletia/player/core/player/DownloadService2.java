/*
 * Lets the player read the current download speed and report the position it is reading at.
 */
package com.solletia.player.core.player;

/**
 * 播放器所见的下载服务：下载速度与读取位置
 */
public interface DownloadService2 {

	int getDownloadSpeed();

	int notifyIndexPosition(long position);
}
