/*
 * A chart bar for one stretch of a single sleep state, whose x is the segment's last minute, with
 * the start minute and state kept alongside. create fixes the bar height from the state, and
 * getMarkerLabel turns the state and both minutes into the marker text that the day chart shows.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import android.content.Context;

import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.R;

/**
 * 睡眠状态的区间信息（每个区间显示三种颜色显示睡眠状态：深睡、浅睡、清醒）
 */
public class SleepStatusBarEntry extends BarEntry {

    // 睡眠状态
    private int     mStartMinute = 0;
    private int     mlastMinute = 0;
    private int     mSleepStatus = 0;

    public int getSleepStatus() {
        return mSleepStatus;
    }

    private SleepStatusBarEntry(float x, float y){
        super(x, y);
    }

    /**
     * Status 0 gets height 0 and any other status gets 10, the full height of the minute-timeline
     * day chart.
     */
    public static SleepStatusBarEntry create(float x, int status, int startMinute) {
        float y = 10.f;
        if (status == 0) {
            y = 0.f;
        }

        SleepStatusBarEntry entry = new SleepStatusBarEntry(x, y);
        entry.mSleepStatus = status;
        entry.mStartMinute = startMinute;

        return entry;
    }

    // 睡眠状态 时长
    String getMarkerLabel(Context context) {
        String str = "";
        if(mSleepStatus == 1){
            str = context.getString(R.string.sleep_deep);
        }
        else if(mSleepStatus == 2){
            str = context.getString(R.string.sleep_light);
        }
        else{
            str = context.getString(R.string.sleep_wake);
        }

        String sleepUnit = context.getString(R.string.unit_hours);

        int lastMinute = (int) getX();
        int startMinute = mStartMinute;
        int[] startTime = timeFromMinutesOfDay(startMinute);
        int[] endTime = timeFromMinutesOfDay(lastMinute);

        // A segment from minute 60 to 150 reads as 1.5 hours, 21:00-22:30.
        return String.format("%s%.1f%s (%02d:%02d-%02d:%02d)",
                str, (lastMinute - startMinute) / 60.f, sleepUnit,
                startTime[0], startTime[1], endTime[0], endTime[1]);
    }

    /**
     * Minutes count from 20:00, so 300 maps to hour (5 + 20) % 24 = 1 and minute 0, and 250 maps
     * to 00:10.
     */
    private int[] timeFromMinutesOfDay(int minutesOfDay) {
        int[] hoursAndMinutes = new int[2];
        hoursAndMinutes[0] = (minutesOfDay / 60 + 20) % 24;
        hoursAndMinutes[1] = minutesOfDay % 60;
        return hoursAndMinutes;
    }
}
