package com.cylatec.ctfitpro.app.util;

import java.util.Locale;

/**
 * Pace is time per distance unit, the inverse of speed.
 */
public class PaceUtils {

    /**
     * Seconds per km (or per mile) from a speed in km/h (or mph); 0 when not moving.
     * For example 12 km/h gives 300.
     */
    public static long convertToPace(double speedPerHour) {
        if (speedPerHour <= 0) {
            return 0;
        }
        return Math.round(3600 / speedPerHour);
    }

    /**
     * Minutes and seconds, e.g. 330 gives 5'30".
     */
    public static String formatPace(long seconds) {
        return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
    }
}
