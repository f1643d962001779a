/*
 * A chart bar data set that colors each bar with one of the first three entries of its color list,
 * so at least three colors must be set. In hours mode the choice depends on the bar's height. In
 * minutes mode it depends on the sleep status carried by SleepStatusBarEntry entries. setMode
 * switches between the two modes, and hours is the default.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SleepBarDataSet extends BarDataSet {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}

    public static final int HOURS_MODE   = 0;
    public static final int MINUTES_MODE  = 1;

    private @Mode int mode = HOURS_MODE;


    public SleepBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(@Mode int mode) {
        this.mode = mode;
    }

    @Override
    public int getColor(int index) {
        if(mode == HOURS_MODE){
            return getColorInHoursMode(index);
        }
        return getColorInMinutesMode(index);
    }

    private int getColorInHoursMode(int index) {
        BarEntry entry = getEntryForIndex(index);
        int y = (int) entry.getY();
        // y is truncated to an int first. So 42 gets color 0, 29.9 counts as 29 and gets color 1,
        // and 7 gets color 2.
        if (y >= 30)
            return mColors.get(0);
        else if (y >= 15)
            return mColors.get(1);
        else
            return mColors.get(2);
    }

    private int getColorInMinutesMode(int index) {
        BarEntry entry = getEntryForIndex(index);
        if (entry instanceof SleepStatusBarEntry) {
            SleepStatusBarEntry e = (SleepStatusBarEntry) entry;
            int sleepStatus = e.getSleepStatus();
            // Status 1 maps to color 0, status 2 to color 1, and any other status to color 2.
            if (sleepStatus == 1) {
                return mColors.get(0);
            } else if (sleepStatus == 2) {
                return  mColors.get(1);
            } else {
                return  mColors.get(2);
            }
        }
        // Entries of any other type get the color int 0, which Android treats as fully
        // transparent.
        return 0;
    }

    @Override
    public float getBarBorderWidth() {

        return super.getBarBorderWidth();
    }
}
