/*
 * View contract for week, month and year sleep screens: a period title, total and deep sleep with
 * their averages, and bar chart entries.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public interface ISleepIntervalView {

    void updateSleepPeriod(CharSequence period);

    void updateTotalSleep(int total, int average);

    void updateDeepSleep(int total, int average);

    void updateChartData(ArrayList<BarEntry> arrayList);

}
