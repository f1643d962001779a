/*
 * Sets up MPAndroidChart line charts for the tracking screens and builds their data. Both init
 * methods turn off dragging, scaling, the description, the X axis, the right axis and the legend,
 * attach a value marker and fix the left-axis range. generateLineData wraps a list of entries in
 * one styled, smoothed line. A chart is set up once with an init method and then given LineData
 * from generateLineData.
 */
package com.cylatec.ctfitpro.app.agps.presenters;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.data.SpeedMarker;
import com.cylatec.ctfitpro.app.fragments.chart.HeartRateMarker;
import com.cylatec.ctfitpro.app.fragments.exercise.ColorsLineDataSet;

import java.util.ArrayList;

public class AGpsChartHelper {

    public static void initHeartRateChart(Context context, LineChart chart) {
        chart.setNoDataText(context.getString(R.string.sport_no_exercise_heartrate_data));
        chart.getDescription().setEnabled(false);

        // Fixed viewport, so the chart always shows the whole data set.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        HeartRateMarker marker = new HeartRateMarker(context);
        chart.setMarker(marker);

        // X-Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);    // 禁用值的显示

        // right axis
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);

        // left axis
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setDrawLabels(true);
        // Five forced labels between 40 and 200 give steps of 40: 40, 80, 120, 160, 200.
        yAxisLeft.setLabelCount(5, true);
        yAxisLeft.setAxisMinimum(40);
        yAxisLeft.setAxisMaximum(200);

        // legend
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * @param context Android context
     * @param chart chart object
     * @param type current exercise type
     * */
    public static void initRealTimeSpeedChart(Context context, LineChart chart, int type) {
        chart.setNoDataText(context.getString(R.string.agps_chart_no_speed_data));
        chart.getDescription().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        SpeedMarker marker = new SpeedMarker(context);
        chart.setMarker(marker);

        // X-Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);    // 禁用值的显示

        // right axis
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);

        // left axis
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setDrawLabels(true);
        // Type 5 gets a 0–50 range with five labels (steps of 12.5); every other type gets 0–20
        // with four labels (steps of about 6.67).
        if(type == 5) {
            yAxisLeft.setLabelCount(5, true);
            yAxisLeft.setAxisMaximum(50);
        } else {
            yAxisLeft.setLabelCount(4, true);
            yAxisLeft.setAxisMaximum(20);
        }
        yAxisLeft.setAxisMinimum(0);

        // legend
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static LineData generateLineData(ArrayList<Entry> entries, String label, int color) {
        // A null label becomes empty, so the data set never gets a null label.
        if (label == null) {
            label = "";
        }

        ColorsLineDataSet lineDataSet = new ColorsLineDataSet(entries, label);
        lineDataSet.setDrawValues(false);
        // Cubic Bezier mode draws curves between points, and the settings below leave out circles
        // and fill.
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // A color of 0 keeps the data set's default color.
        if (color != 0) {
            lineDataSet.setColor(color);
        }
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        lineDataSet.setValueTextSize(9f);

        // Each call yields LineData with a single line.
        return new LineData(lineDataSet);
    }

}
