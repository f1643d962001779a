package com.cylatec.ctfitpro.app.util;

import android.content.res.Resources;

import com.zaltator.protocol.core.BHCommands;
import com.cylatec.ctfitpro.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Week days are ordered Sunday first, the order of BHCommands.weekFlags.
 */
public class CalendarUtils {

    /**
     * Day precision: tracks store this as their date and are listed per day with
     * "date like getDateTime(day)", so any time part would keep the query from matching.
     */
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * Today at the given hour and minute, seconds cleared.
     */
    public static Date dateFromHour(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        clearTimeField(calendar);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    public static void clearTimeField(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        clearTimeField(calendar);
        return calendar.getTime();
    }

    public static CharSequence getHourMinutes(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDateField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    /**
     * Compares year and month only: negative, 0 or positive as date1's month is before, the same
     * as or after date2's.
     */
    public static int compareDateInMonth(Date date1, Date date2) {
        int month1 = getDateField(date1, Calendar.YEAR) * 12 + getDateField(date1, Calendar.MONTH);
        int month2 = getDateField(date2, Calendar.YEAR) * 12 + getDateField(date2, Calendar.MONTH);
        return Integer.compare(month1, month2);
    }

    public static String getDateTime(long millis) {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date(millis));
    }

    /**
     * "Every day", "Workdays", "Never", or the short names of the chosen days.
     */
    public static CharSequence getSelectedWeekTxt(byte alarmSet, Resources res) {
        switch (BHCommands.checkAlarmSet(alarmSet)) {
            case BHCommands.AlarmRepeatStateEveryDay:
                return res.getString(R.string.apputil_week_every_day);
            case BHCommands.AlarmRepeatStateWorkDay:
                return res.getString(R.string.apputil_week_workday);
            case BHCommands.AlarmRepeatStateNoDay:
                return res.getString(R.string.apputil_week_never);
            default:
                String[] names = new DateFormatSymbols().getShortWeekdays();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < BHCommands.weekFlags.length; i++) {
                    if ((alarmSet & BHCommands.weekFlags[i]) != 0) {
                        if (builder.length() > 0) {
                            builder.append(' ');
                        }
                        builder.append(names[Calendar.SUNDAY + i]);
                    }
                }
                return builder;
        }
    }

    /**
     * Full day names, Sunday to Saturday.
     */
    public static String[] getWeekSymbols() {
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        return Arrays.copyOfRange(weekdays, Calendar.SUNDAY, Calendar.SATURDAY + 1);
    }

    public static boolean isDateInToday(Date date) {
        return getStartOfDay(date).getTime() == getStartOfDay(new Date()).getTime();
    }

    public static boolean isDateInYesterday(Date date) {
        Calendar calendar = Calendar.getInstance();
        clearTimeField(calendar);
        calendar.add(Calendar.DATE, -1);
        return getStartOfDay(date).getTime() == calendar.getTimeInMillis();
    }
}
