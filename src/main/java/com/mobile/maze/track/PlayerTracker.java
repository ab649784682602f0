package com.mobile.maze.track;

/**
 * Call setMediaInfo first, then trackPlay, before success or cancel so durations are measured.
 */
public interface PlayerTracker {
	/**
	 * Set the information of the media
	 */
	void setMediaInfo(String title, String contentId, String mediaPath, String originalUrl, String source);
	
	/**
	 * Track the play
	 */
	void trackPlay();

	/**
	 * Track the play success
	 */
	void trackPlaySuccess();

	/**
	 * Track the play error
	 */
	void trackPlayError();

	/**
	 * Track the play cancel
	 */
	void trackPlayCancel();
}
