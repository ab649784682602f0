/*
 * Process-wide tracking hook. getInstance lazily creates a default whose methods all do nothing.
 * register swaps in another instance, such as a subclass that overrides these calls.
 */
package com.solletia.player.core.player;

public class QvodPlayerTracker {
	private static QvodPlayerTracker sInstance;
	
	public static QvodPlayerTracker getInstance() {
		if (sInstance == null) {
			sInstance = new QvodPlayerTracker();
		}
		return sInstance;
	}
	
	public static void register(QvodPlayerTracker tracker) {
		// Passing null makes the next getInstance create a fresh default instance.
		sInstance = tracker;
	}

	public void trackPlay() {
		
	}
	
	public void trackPlaySuccess() {
		
	}

	public void trackPlayCancel() {
		
	}
	
	public void trackPlayError() {
		
	}
	
	public void setMediaInfo(String src, String hash, String title, String format, String playCondition) {
		
	}
}
