/*
 * Wraps AlarmManager around a single PendingIntent. cancelAlarm removes the alarm, and
 * setupNextAlarm hands scheduling to the current AlarmStrategy. The strategy can be swapped at any
 * time and applies from the next call on.
 */
package com.mimeren.eshore.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Keeps one alarm that fires the PendingIntent; the strategy decides when the next one is due.
 */
public class AlarmController {

    public interface AlarmStrategy {
        void setupNextAlarm(AlarmManager alarmManager, PendingIntent pendingIntent);
    }

    private final AlarmManager mAlarmManager;
    private final PendingIntent mPendingIntent;
    private AlarmStrategy mAlarmStrategy;

    public AlarmController(Context context, PendingIntent pendingIntent, AlarmStrategy strategy) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mPendingIntent = pendingIntent;
        mAlarmStrategy = strategy;
    }

    public void setAlarmStrategy(AlarmStrategy strategy) {
        mAlarmStrategy = strategy;
    }

    public void cancelAlarm() {
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * The strategy gets the same PendingIntent every time, so an alarm it sets with AlarmManager
     * replaces the pending one for that intent instead of adding another.
     */
    public void setupNextAlarm() {
        mAlarmStrategy.setupNextAlarm(mAlarmManager, mPendingIntent);
    }
}
