/*
 * Maps a duration to a bucket string by walking one row of ascending bounds, with the row chosen
 * by type.
 */
package com.mimeren.eshore.util;

/**
 * Turns a measured duration into the bucket label that analytics events carry.
 */
public class TrackTimeUtil {

    /**
     * Upper bounds (ms) of the buckets, one row per type of measure: 0 is the image load time.
     */
    private static final long[][] TRACK_TIME_BOUNDS = {
            { 500, 1000, 2000, 3000, 5000, 10000 },
    };

    /**
     * "lower-upper" in ms for the bucket holding the time, e.g. "1000-2000" for 1500 ms; above the
     * last bound, "last+", e.g. "10000+".
     */
    public static String getTrackTimeString(int type, long time) {
        long lower = 0;
        // The first bound the time is below closes the bucket, and a time equal to a bound goes
        // up; for example, 500 ms gives "500-1000". type must index an existing row.
        for (long bound : TRACK_TIME_BOUNDS[type]) {
            if (time < bound) {
                return lower + "-" + bound;
            }
            lower = bound;
        }
        return lower + "+";
    }
}
