/*
 * Callbacks for a player's loading, open, pause, resume, stop and error states, plus onPlaying,
 * which reports the current, total and buffered times.
 */
package com.mimeren.player;

import android.net.Uri;

public interface PlayStateListener {
	public void onLoadingStart();
	public void onLoadingEnd();
	public void onPlayStart(Uri uri);
	public void onOpenFail(Uri uri);
	public void onOpenSuccess(Uri uri);
	public void onPlayPause(Uri uri);
	public void onPlayStop(Uri uri);
	public void onPlayResume(Uri uri);
	public void onPlayPrepareing(Uri uri);
	public void onPlaying(double currentTime,double totalTime,double bufferTime);
	public void onPlayError(Uri uri,int errorcode);

}
