/*
 * Shared setup and helpers for the day heart-rate chart. initHeartLineChart styles a LineChart
 * whose x axis spans 144 ten-minute slots (one day) with a fixed 40–200 bpm y range. The two
 * static helpers turn a slot index back into a clock time, which the presenter uses to label the
 * highest reading.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;
import com.cylatec.ctfitpro.app.util.ChartUtility;

public class HeartRateUtility extends ChartUtility {

    /**
     * The y axis is pinned to HEART_RATE_MIN..HEART_RATE_MAX, so readings outside 40–200 are drawn
     * beyond the visible range.
     */
    public static final int HEART_RATE_MAX = 200;
    public static final int HEART_RATE_MIN = 40;

    public static void initHeartLineChart(Context context, LineChart chart) {
        initGeneralChart(context, chart);

        chart.setNoDataText(context.getString(R.string.heartrate_no_data));
        chart.setNoDataTextColor(Color.WHITE);

        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        /**无放大区域*/
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleYEnabled(false);

        // The same padding is added on the left, right and bottom so the outer axis labels and the
        // marker balloon are not clipped.
        float smallSpace = 12f;
        chart.setExtraLeftOffset(smallSpace);
        chart.setExtraRightOffset(smallSpace);
        chart.setExtraBottomOffset(smallSpace);

        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);
        // A forced count of 25 labels over the range 0–144 puts a label every 6 slots, one per
        // hour, which HeartXAxisFormatter then turns into numbers or dots.
        xAxis.setLabelCount(24 + 1, true);

        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(144);
        xAxis.setValueFormatter(new HeartXAxisFormatter());

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawTopYLabelEntry(true);

        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.WHITE);

        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(4 + 1, true);

        leftAxis.setAxisMaximum(HEART_RATE_MAX);
        leftAxis.setAxisMinimum(HEART_RATE_MIN);

        chart.getLegend().setEnabled(false);
    }

    /**
     * Returns the time of the first slot whose value equals value, for example 150 at index 51
     * gives "08:30". A value that never occurs gives null, and a null array throws on
     * values.length.
     */
    public static String findValuesTimes(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if(value == values[i]) {
                return indexToTimeStr(i);
            }
        }
        return null;
    }

    /**
     * Each index is one 10-minute slot. For example, i = 15 gives 150 minutes, which is h = 2 and
     * m = 30, so "02:30"; i = 144 gives "24:00".
     */
    public static String indexToTimeStr(int i) {
        int min = i * 10;
        int h = min / 60;
        int m = min % 60;
        return String.format("%02d:%02d", h, m);
    }

}
