package com.qualara.utilities.time;

/**
 * Time helpers.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /** A duration in milliseconds as h:mm:ss.SSS. */
    public static String toHumanTime(long millis) {
        long s = millis / 1000;
        return String.format("%d:%02d:%02d.%03d", s / 3600, (s / 60) % 60, s % 60, millis % 1000);
    }
}
