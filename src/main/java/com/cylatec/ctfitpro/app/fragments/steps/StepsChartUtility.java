/*
 * Sets up MPAndroidChart bar charts for step data: an hourly day chart counted in steps, and week,
 * month and year charts valued in kilometres. Each setup method first runs initSportChartBase,
 * which applies the inherited general setup and then the shared styling. Only after that does each
 * method add its own marker, x-axis labels and fixed y range, so these later settings override the
 * base. initIntervalChart picks the week, month or year variant from an index.
 */
package com.cylatec.ctfitpro.app.fragments.steps;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;
import com.cylatec.ctfitpro.app.util.ChartUtility;

public class StepsChartUtility extends ChartUtility {
    public static void initSportDayChart(Context context, BarChart chartView) {
        initSportChartBase(context, chartView);
        BalloonMarker balloonMarker = new BalloonMarker(context);
        balloonMarker.setFormat("%.0f");
        balloonMarker.setSuffix(context.getText(R.string.unit_steps));
        chartView.setMarker(balloonMarker);

        XAxis xAxis = chartView.getXAxis();
        // Bars for hours 0 to 23 sit at whole x values, so the half-unit margins leave room for
        // the first and last bars.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(23.5f);
        // Forcing 25 labels over a span of 24 puts them exactly 1 apart.
        xAxis.setLabelCount(25, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adding 0.5 before truncating turns a label value into its hour. For example, 2.5
                // gives 3 and is shown, 3.5 gives 4 and is blanked because it is not a multiple of
                // 3, and 23.5 gives 24, which is past the day and is blanked.
                int hour = (int) (value + 0.5f);
                if (hour < 0 || hour >= 24) {
                    return "";
                }
                if (hour % 3 != 0) {
                    // 3時間以外はラベルを表示しない
                    return "";
                }
                return Integer.toString(hour);
            }
        });

        YAxis yAxisLeft = chartView.getAxisLeft();
        yAxisLeft.setAxisMinimum(0.0f);
        yAxisLeft.setAxisMaximum(8000f);
        // With the range fixed at 0 to 8000, the five forced labels fall every 2000 steps.
        yAxisLeft.setLabelCount(5, true);

        YAxis yAxisRight = chartView.getAxisRight();
        // The right axis is hidden, but its bounds match the left one, so data bound to either
        // axis is drawn on the same scale.
        yAxisRight.setEnabled(false);
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setAxisMaximum(8000f);
    }

    public static void initIntervalChart(int selectedIndex, Context context, BarChart chart) {
        // Index 1 selects the week chart, 2 the month chart and 3 the year chart; any other value,
        // 0 included, leaves the chart as it was.
        if (selectedIndex == 1) {
            initSportWeekChart(context, chart);
        } else if (selectedIndex == 2) {
            initSportMonthChart(context, chart);
        } else if (selectedIndex == 3) {
            initSportYearChart(context, chart);
        }
    }

    private static void initSportWeekChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);
        BalloonMarker balloonMarker = new BalloonMarker(context);
        // Distances use two decimals and the kilometre unit, unlike the whole-step marker of the
        // day chart.
        balloonMarker.setFormat("%.2f");
        balloonMarker.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(balloonMarker);
        XAxis xAxis = chart.getXAxis();
        initWeekXAxis(xAxis);
        YAxis yAxisLeft = chart.getAxisLeft();
        // Five forced labels over 0 to 16 km step by 4.
        yAxisLeft.setLabelCount(5, true);
        yAxisLeft.setAxisMinimum(0.0f);
        yAxisLeft.setAxisMaximum(16f);
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setAxisMaximum(16f);
    }

    private static void initSportMonthChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);
        BalloonMarker balloonMarker = new BalloonMarker(context);
        balloonMarker.setFormat("%.2f");
        balloonMarker.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(balloonMarker);
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new MonthXAxisFormatter());

        YAxis yAxisLeft = chart.getAxisLeft();
        // Six labels over 0 to 16 km give a step of 3.2, so lines fall at 0, 3.2, 6.4 and so on.
        yAxisLeft.setLabelCount(6, true);
        yAxisLeft.setAxisMinimum(0.0f);
        yAxisLeft.setAxisMaximum(16f);
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setAxisMaximum(16f);
    }

    private static void initSportYearChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);
        BalloonMarker balloonMarker = new BalloonMarker(context);
        balloonMarker.setFormat("%.2f");
        balloonMarker.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(balloonMarker);
        initYearXAxis(chart);
        YAxis yAxisLeft = chart.getAxisLeft();
        // The year scale runs to 400 km, so its five labels step by 100.
        yAxisLeft.setLabelCount(5, true);
        yAxisLeft.setAxisMinimum(0.0f);
        yAxisLeft.setAxisMaximum(400f);
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setAxisMaximum(400f);
    }

    private static void initSportChartBase(Context context, BarChart chart) {
        initGeneralChart(context, chart);
        // This text appears when the chart has no data, drawn in white.
        chart.setNoDataText(context.getString(R.string.sport_no_data));
        chart.setNoDataTextColor(Color.parseColor("#ffffff"));
        Description description = chart.getDescription();
        description.setEnabled(false);

        // Fit bars keeps the outer bars fully inside the x range. Zoom, pinch and drag are turned
        // off, so the chart stays on the ranges set by each variant.
        chart.setFitBars(true);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setExtraLeftOffset(12f);
        chart.setExtraRightOffset(12f);
        chart.setExtraBottomOffset(12f);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.enableGridDashedLine(5f, 5f, 5f);
        xAxis.setTextSize(12f);
        // Centred labels apply to every variant through this base; the month chart sets it again
        // next to its own formatter.
        xAxis.setCenterAxisLabels(true);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawLabels(true);
        // Drawing the top entry keeps a label at the axis maximum, such as 8000 or 16.
        yAxisLeft.setDrawTopYLabelEntry(true);
        yAxisLeft.setDrawZeroLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setGridColor(Color.WHITE);
        yAxisLeft.setAxisLineColor(Color.WHITE);
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setTextColor(Color.WHITE);
    }
}
