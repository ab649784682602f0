/*
 * Calls a listener with the current epoch time in milliseconds on a repeating java.util.Timer.
 * start reports once on the caller's thread and then schedules a task beginning now, every
 * SCHEDULE_TIME_INTERVAL ms (1000 by default). stop cancels and drops the timer, and a later start
 * makes a new unnamed one.
 */
package com.mimeren.player.util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Calculagraph {

	/**
	 * interval of time for refreshing the time
	 */
	private static int SCHEDULE_TIME_INTERVAL = 1000;

	/**
	 * listener for listening time change
	 * 
	 */
	public interface TimeChangeListener {
		public void onTimeChange(long time);
	}

	/**
	 * lock for the time-calculate
	 */
	private final Object lock = new Object();

	private Timer mTimer;

	private TimeChangeListener mTimeChangeListener;

	public Calculagraph(String timerName) {
		mTimer = new Timer(timerName);
	}

	public Calculagraph() {
		this("CalculagraphTimer");
	}

	public void setRefreshInterval(int millisecond) {
		// The field is static, so this changes the interval for every instance, and only for tasks
		// scheduled by later start calls.
		SCHEDULE_TIME_INTERVAL = millisecond;
	}

	public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
		mTimeChangeListener = timeChangeListener;
	}

	/**
	 * start the time-calculate
	 */
	public void start() {
		synchronized (lock) {
			final Date calendar = new Date();
			if (mTimeChangeListener != null) {
				mTimeChangeListener.onTimeChange(calendar.getTime());
			}

			if (mTimer == null) {
				mTimer = new Timer();
			}
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					if (mTimeChangeListener != null) {
						mTimeChangeListener.onTimeChange(new Date().getTime());
					}
				}
			};
			// The first run time is now, so the timer fires at once as well, right after the
			// direct call above.
			mTimer.schedule(tt, calendar, SCHEDULE_TIME_INTERVAL);
		}
	}

	/**
	 * stop the time-calculate
	 */
	public void stop() {
		synchronized (lock) {
			if (mTimer != null) {
				// A cancelled Timer cannot be reused, which is why the field is cleared for start
				// to replace.
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
		}
	}

}
