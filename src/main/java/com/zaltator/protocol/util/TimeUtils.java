package com.zaltator.protocol.util;

import java.util.Calendar;

/**
 * Local-time helpers for dated watch records (month 1 to 12).
 */
public class TimeUtils {
    public static final long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000L;

    /**
     * Local time of the given minute, in epoch milliseconds.
     */
    public static long dateFromLong(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Local start of the given day in epoch milliseconds, or 0 when the date does not exist (for
     * example month 0 of an empty record).
     */
    public static long formatTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, month - 1, day, 0, 0, 0);
        try {
            return calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Local start of today, equal to formatTime of today's date.
     */
    public static long formTodayTime() {
        Calendar calendar = Calendar.getInstance();
        return formatTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }

    /**
     * Earliest end time worth uploading: the start of the day 7 days back, the span of the
     * history the watch keeps (sectors 1 to 7).
     */
    public static long fixationTime() {
        return formTodayTime() - 7 * ONE_DAY_MILLISECOND;
    }
}
