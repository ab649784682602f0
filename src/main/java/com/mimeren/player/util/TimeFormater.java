package com.mimeren.player.util;

/**
 * Formats play positions for the player's time labels.
 */
public class TimeFormater {

    /**
     * Whole seconds as "HH:mm:ss", e.g. 3723.6 gives "01:02:03".
     */
    public static String getDisplayTimeAtSecond(double seconds) {
        long total = (long) seconds;
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }
}
