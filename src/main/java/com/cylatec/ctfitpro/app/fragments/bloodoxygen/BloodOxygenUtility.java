/*
 * Sets up MPAndroidChart line charts for blood-oxygen readings and converts ten-minute slot
 * indexes into clock strings. initOxygenLineChart applies the shared ChartUtility defaults, the
 * local touch and offset settings, a marker, and axes fixed to seven x positions and a 90 to 100 y
 * range. Its x labels are read from the static stringsHeart array, which other code must fill
 * before the chart draws.
 */
package com.cylatec.ctfitpro.app.fragments.bloodoxygen;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;
import com.cylatec.ctfitpro.app.util.ChartUtility;

public class BloodOxygenUtility extends ChartUtility {

    /**
     * Shared x-axis label table indexed by entry position. Whoever builds chart entries replaces
     * it wholesale, and the formatter reads it live on every redraw.
     */
    public static String[] stringsHeart;

    public static final int BLOOD_OXYGEN_MAX = 100;
    public static final int BLOOD_OXYGEN_MIN = 90;

    public static void initOxygenLineChart(Context context, LineChart mLineChart) {
        initGeneralChart(context, mLineChart);
        mLineChart.setNoDataText(context.getString(R.string.blood_no_data));
        initChar(mLineChart);

        BalloonMarker mvBalloonMarker = new BalloonMarker(context);
        mvBalloonMarker.setFormat("%.0f");
        mvBalloonMarker.setSuffix("SpO2");
        mLineChart.setMarker(mvBalloonMarker);

        XAxis x = mLineChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);
        x.setGranularity(1);
        x.setTextColor(Color.WHITE);
        // Seven forced labels across the fixed 0 to 6 range put one label on each integer
        // position.
        x.setLabelCount(7, true);
        x.setAxisMaximum(6);
        x.setAxisMinimum(0);
        x.setValueFormatter(new ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Positions past the end of the array, or any position while it is null, get a
                // blank label; for example, with three labels, positions 3 to 6 are empty.
                if (stringsHeart != null && stringsHeart.length - 1 >= (int) value) {
                    return stringsHeart[(int) value];
                }
                return "";
            }

        });
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false); // no right axis

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(true);
        // Six forced labels over 90 to 100 give steps of 2: 90, 92, 94, 96, 98, 100.
        leftAxis.setLabelCount(6, true);
        leftAxis.setAxisMaximum(BLOOD_OXYGEN_MAX);
        leftAxis.setAxisMinimum(BLOOD_OXYGEN_MIN);

        Legend mLegend = mLineChart.getLegend();
        mLegend.setEnabled(false);
    }

    private static void initChar(LineChart mLineChart) {
        mLineChart.setNoDataTextColor(Color.WHITE);
        mLineChart.setDrawGridBackground(false);
        Description desc = mLineChart.getDescription();
        desc.setEnabled(false);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        // Scaling stays off so the axis ranges set by initOxygenLineChart are what the user sees,
        // while dragging remains on.
        mLineChart.setScaleEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setScaleYEnabled(false);


        mLineChart.setExtraLeftOffset(12);
        mLineChart.setExtraRightOffset(12);
        mLineChart.setExtraBottomOffset(15);
    }

    /**
     * Returns the time of the first slot whose value equals start_val, or null when no slot
     * matches or z_res is empty.
     */
    public static String findValuesTimes(int start_val, int[] z_res) {
        String times_string = null;
        for (int i = 0; i < z_res.length; i++) {
            if (start_val == z_res[i]) {
                times_string = indexToTimeStr(i);
                break;
            }
        }
        return times_string;

    }

    public static String indexToTimeStr(int index) {
        // Each index is a ten-minute slot counted from midnight: index 9 gives 90 minutes, so
        // "01:30".
        int totalMin = 10 * index;
        int hour = totalMin / 60;
        int min = totalMin % 60;
        return String.format("%02d:%02d", hour, min);
    }

}
