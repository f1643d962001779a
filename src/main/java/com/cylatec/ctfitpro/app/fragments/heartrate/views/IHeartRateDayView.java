/*
 * Methods the day presenter calls to push one day's heart-rate figures and chart entries to the
 * screen; times and data may be null.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate.views;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public interface IHeartRateDayView {

    void updateLastHR(int value);

    void updateHighestHR(int value, String times);

    void updateLowestHR(int value, String times);

    void updateAverageHR(int value);

    void updateChartData(ArrayList<Entry> data);
}
