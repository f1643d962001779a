/*
 * Computes whole-week ranges as Date2 values with Monday-first or Sunday-first weeks: the current
 * week, the week before a date, and the week after one. Each method builds a Calendar, sets its
 * first weekday, clears the time fields through CalendarUtils, and then moves by setting
 * DAY_OF_WEEK. Such a set stays within the week defined by that first day, which is why the order
 * of sets and adds decides which week is returned.
 */
package com.cylatec.ctfitpro.app.fragments.chart;

import com.cylatec.ctfitpro.app.util.CalendarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekUtility {

    public static Date2 getThisWeekDate2(boolean useToday, boolean mondayFirst) {
        int firstDayOfWeek;
        int lastDayOfWeek;
        if (mondayFirst) {
            firstDayOfWeek = Calendar.MONDAY;
            lastDayOfWeek = Calendar.SUNDAY;
        } else {
            firstDayOfWeek = Calendar.SUNDAY;
            lastDayOfWeek = Calendar.SATURDAY;
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // This must come before any DAY_OF_WEEK set. On a Sunday with Monday first, setting MONDAY
        // moves back six days rather than forward one.
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        CalendarUtils.clearTimeField(calendar);

        Date2 date2 = new Date2();

        // end to date
        if (useToday) {
            date2.setEndDate(calendar.getTime());
        } else {
            calendar.set(Calendar.DAY_OF_WEEK, lastDayOfWeek);
            date2.setEndDate(calendar.getTime());
        }
        // start from the first day of the week
        calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        date2.setStartDate(calendar.getTime());

        return date2;
    }

    public static Date2 getPreWeekDate2(Date date, boolean mondayFirst) {
        int firstDayOfWeek;
        if (mondayFirst) {
            firstDayOfWeek = Calendar.MONDAY;
        } else {
            firstDayOfWeek = Calendar.SUNDAY;
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setFirstDayOfWeek(firstDayOfWeek);

        calendar.setTime(date);
        CalendarUtils.clearTimeField(calendar);

        Date2 date2 = new Date2();
        // For a Wednesday with Monday first, this goes to Monday, steps back one day to the
        // previous Sunday for the end, and then sets MONDAY, which now lands in that previous
        // week, for the start.
        calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        calendar.add(Calendar.DATE, -1);
        date2.setEndDate(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        date2.setStartDate(calendar.getTime());

        return date2;
    }

    public static Date2 getNextWeekDate2(Date date, boolean mondayFirst) {
        int firstDayOfWeek;
        int lastDayOfWeek;
        if (mondayFirst) {
            firstDayOfWeek = Calendar.MONDAY;
            lastDayOfWeek = Calendar.SUNDAY;
        } else {
            firstDayOfWeek = Calendar.SUNDAY;
            lastDayOfWeek = Calendar.SATURDAY;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDayOfWeek);

        calendar.setTime(date);
        CalendarUtils.clearTimeField(calendar);

        Date2 date2 = new Date2();
        // For a Wednesday with Monday first, this goes to Sunday and adds one day to reach the
        // next Monday for the start. Setting SUNDAY then lands at the end of that next week.
        calendar.set(Calendar.DAY_OF_WEEK, lastDayOfWeek);
        calendar.add(Calendar.DATE, 1);
        date2.setStartDate(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, lastDayOfWeek);
        date2.setEndDate(calendar.getTime());
        return date2;
    }
}
