/*
 * View contract that a day-sleep presenter drives: it pushes the sleep period, per-stage minutes,
 * the stage bar entries and the heart-rate line entries to the screen.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public interface ISleepDayView {

    void updateSleepPeriod(int i, int i2, int i3, int i4, int i5);

    void updateDeepSleep(int i);

    void updateLightSleep(int i);

    void updateWakeSleep(int i);

    void updateChartData(ArrayList<BarEntry> sleepItemList);

    void updateHrChartData(ArrayList<Entry> sleepItemList);
}
