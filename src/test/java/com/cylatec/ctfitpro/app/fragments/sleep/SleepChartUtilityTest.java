/*
 * Lays out a line chart and a bar chart at a fixed 960 by 400 pixels, runs the SleepChartUtility
 * setup on them, feeds entries, taps at a known pixel and reads the text of the marker the setup
 * installed. The two chart subclasses record whatever marker setMarker receives, so the tests can
 * reach the marker view. Each test must lay the chart out before the setup and data calls and tap
 * only after the data is set.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SleepChartUtilityTest {
    /**
     * Robolectric's application context, shared by the chart constructors and the setup calls in
     * both tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Keeps the marker the chart setup installs. */
    static class MarkedLineChart extends LineChart {
        /**
         * Stays null until the chart setup calls setMarker; markerText fails if the setup never
         * installs one.
         */
        IMarker marker;

        MarkedLineChart(Context context) {
            super(context);
        }

        @Override
        public void setMarker(IMarker marker) {
            // Stored before delegating, so the test sees the same instance the chart draws with.
            this.marker = marker;
            super.setMarker(marker);
        }
    }

    /**
     * Bar-chart counterpart of MarkedLineChart, used by the sleep-stage test.
     */
    static class MarkedBarChart extends BarChart {
        IMarker marker;

        MarkedBarChart(Context context) {
            super(context);
        }

        @Override
        public void setMarker(IMarker marker) {
            this.marker = marker;
            super.setMarker(marker);
        }
    }

    /**
     * Without a measure and layout the chart has zero size, so a touch could not map to any entry;
     * the fixed 960 by 400 size makes the tap x coordinates below predictable.
     */
    private static void layout(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 960, 400);
    }

    private static void tap(View chart, float x) {
        // Down at 0 ms and up at 50 ms at the same point make a short tap; y 200 is the vertical
        // middle of the 400-pixel view.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 200, 0));
    }

    private static String markerText(IMarker marker) {
        // Expects the marker to be a ViewGroup whose first child is a TextView; any other marker
        // layout throws a ClassCastException here.
        return ((TextView) ((ViewGroup) marker).getChildAt(0)).getText().toString();
    }

    /** The x axis runs 0..96; a tap at the middle picks the entry at 48. */
    @Test
    public void heartRateMarkerShowsTappedBpm() {
        MarkedLineChart chart = new MarkedLineChart(ctx);
        layout(chart);
        SleepChartUtility.initSleepHrChart(ctx, chart);
        ArrayList<Entry> values = new ArrayList<>();
        values.add(new Entry(12, 58));
        values.add(new Entry(48, 72));
        values.add(new Entry(84, 95));
        SleepChartUtility.setSleepHrData(chart, values);

        // 480 is half of the 960-pixel width, so the tap lands on the middle entry (48, 72) and
        // the marker reads 72bpm.
        tap(chart, 480);

        assertEquals("72bpm", markerText(chart.marker));
    }

    /** Minutes from 20:00 on a 0..960 axis; a tap at a quarter of the width picks the bar at 120. */
    @Test
    public void sleepDayMarkerNamesTappedStageUntilLongPress() {
        MarkedBarChart chart = new MarkedBarChart(ctx);
        layout(chart);
        SleepChartUtility.initSleepDayChart(ctx, chart, 1);
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(SleepStatusBarEntry.create(120, 1, 0));
        entries.add(SleepStatusBarEntry.create(840, 2, 600));
        SleepBarDataSet set = new SleepBarDataSet(entries, "");
        // Minutes mode makes the marker text use the 20:00-based minute axis, as the expected
        // 20:00-22:00 shows.
        set.setMode(SleepBarDataSet.MINUTES_MODE);
        set.setColors(new int[]{1, 2, 3});
        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(set);
        BarData data = new BarData(sets);
        data.setBarWidth(2f);
        chart.setData(data);

        // 240 pixels is a quarter of the 960-pixel width; the expected 2.0h spans the 120 minutes
        // from 20:00 to 22:00.
        tap(chart, 240);

        assertEquals("Deep sleep2.0h (20:00-22:00)", markerText(chart.marker));
        assertTrue(chart.valuesToHighlight());
        // A long click on the chart is handled (returns true) and removes the highlight that the
        // tap left.
        assertTrue(chart.performLongClick());
        assertFalse(chart.valuesToHighlight());
    }
}
