/*
 * Configures MPAndroidChart charts for the sleep screens: bar charts for a single night and for
 * week, month and year summaries, and a line chart for overnight heart rate. Each bar chart setup
 * first runs the shared base styling and then overrides axis ranges, formatters and the marker, so
 * the base call must come first. The nested formatters turn x positions into hour labels for a
 * night that starts at 20:00. The day marker shows the text built by each sleep status entry.
 * setSleepHrData fills or refreshes the heart rate chart, and analysisSleepRating turns actual
 * against target sleep time into a 0 to 5 score.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseUtility;
import com.cylatec.ctfitpro.app.util.ChartUtility;

import java.util.ArrayList;

public class SleepChartUtility extends ChartUtility {

    /**
     * Lays out 17 hour slots, index 0 to 16, from -0.5 to 16.5 so each slot's bar sits centred on
     * its whole index; forcing 18 labels over that span of 17 puts one label per unit, and the
     * formatter blanks most of them.
     */
    static private void initSleepHoursXAxis(BarChart chart){
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(18, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(16.5f);
        xAxis.setValueFormatter(new SleepHoursXAxisFormatter());
    }

    /**
     * Spans 960 minutes, which is 16 hours from 20:00; 17 forced labels over 960 gives a spacing
     * of 60, so every label falls on a whole hour that the minutes formatter can name, for example
     * 240 becomes 0 and 960 becomes 12.
     */
    static private void initSleepMinutesXAxis(BarChart chart){
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(17, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(960);
        xAxis.setValueFormatter(new SleepMinutesXAxisFormatter());
    }

    /**
     * Shared styling for every sleep bar chart, called first by each init method so their later
     * axis and marker settings win over these defaults; it turns off all zoom and drag, hides the
     * legend and description, and draws white dashed grid lines.
     */
    static private void initSleepChartBase(Context context, BarChart chart){
        initGeneralChart(context, chart);
        chart.setNoDataText(context.getString(R.string.sleep_no_data));
        chart.setNoDataTextColor(Color.parseColor("#FFFFFF"));

        // hide description
        Description description = chart.getDescription();
        description.setEnabled(false);

        chart.setFitBars(true); // make the x-axis fit exactly all bars

        // disable pinch zooming
        chart.setPinchZoom(false);
        // disable scale entirely
        chart.setScaleEnabled(false);
        // disable dragging the chart
        chart.setDragEnabled(false);
        // y轴距离屏幕边界距离
        chart.setExtraLeftOffset(12);
        chart.setExtraRightOffset(12);
        chart.setExtraBottomOffset(12);

        /*
         * 隐藏图表底部图例
         */
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.enableGridDashedLine(5,5,5);
        xAxis.setAxisLineWidth(2);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(Color.WHITE);
    }

    /**
     * Marker for the single-night chart that shows each sleep segment's own label instead of a
     * formatted number.
     */
    static class SleepDayMarker extends BalloonMarker {

        public SleepDayMarker(Context context) {
            super(context);
        }

        @Override
        public void setChartView(final Chart chart) {
            super.setChartView(chart);
            if (chart != null) {
                // A long press clears any highlight and consumes the event; with nothing
                // highlighted it returns false so the press passes on to other handlers.
                chart.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chart.valuesToHighlight()) {
                            chart.highlightValues(null);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

        @Override
        protected void updateContent(Entry entry) {
            // Entries of any other type leave the previous marker text in place.
            if (entry instanceof SleepStatusBarEntry) {
                String markTxt = ((SleepStatusBarEntry) entry).getMarkerLabel(getContext());
                mTextView.setText(markTxt);
            }
        }

    }

    // 衡量睡眠质量的 x 轴依据是时间，24时制的小时数，从 20:00 到次日 12:00
    static class SleepHoursXAxisFormatter extends ValueFormatter {

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Adding 0.5 before truncating rounds to the nearest slot, so -0.5 maps to 0 and 2.6
            // maps to 3; only every third slot gets a label, so 0 shows 20, 3 shows 23 and 6 wraps
            // from 26 to 2.
            int index = (int)(value + 0.5f);
            if(index < 0 || index >= 17)
            {
                return "";
            }
            else if(index % 3 == 0) {
                int hour = index + 20;
                if( hour >= 24)
                {
                    hour -= 24;
                }
                return StringUtils.format("%d", hour);
            }
            else
                return "";
        }
    }

    // 衡量睡眠质量的 x 轴依据也可以使用序号，总计数的分钟数，从开始计数到次日停止，共 16 * 60 条
    static class SleepMinutesXAxisFormatter extends ValueFormatter {
        private int sleep_start_hour = 20; // 白天最晚结束睡眠时间为12:00

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Truncation means only positions that are exact multiples of 60 get a label; 60 gives
            // 21, and 300 gives 25, which is shown as 1.
            int minutes = (int)value;
            if(minutes % 60 == 0) // every 60 mins
            {
                minutes = sleep_start_hour + (minutes / 60);
                return StringUtils.format("%d", minutes >= 24 ? minutes - 24 : minutes);
            }
            else
                return "";
        }
    }

    /**
     * A statusRecordType of 0 selects the hour-slot layout, where bars are read against a right
     * axis of 0 to 60 labelled 0, 15, 30, 45 and 60; any other value selects the minute timeline,
     * where the hidden left axis tops out at 10 to match the height SleepStatusBarEntry.create
     * gives a non-zero status, so those bars fill the whole height and status 0 draws nothing.
     */
    static public void initSleepDayChart(Context ctx, BarChart chart, int statusRecordType) {
        initSleepChartBase(ctx, chart);

        // Attaching the marker to the chart installs its long-press handler on this chart.
        SleepDayMarker mv = new SleepDayMarker(ctx);

        // set the marker to the chart
        mv.setChartView(chart);
        chart.setMarker(mv);

        if(statusRecordType == 0) {
            initSleepHoursXAxis(chart);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(60);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setLabelCount(5, true);
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(60);
        }
        else{
            initSleepMinutesXAxis(chart);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setAxisMaximum(10.f);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);
        }
    }

    /**
     * Unlike the bar charts, this one skips the shared base styling and allows dragging.
     */
    static public void initSleepHrChart(Context ctx, LineChart chart) {
        chart.setNoDataText(ctx.getString(R.string.heartrate_no_data));
        chart.setNoDataTextColor(Color.parseColor("#FFFFFF"));

        // hide description
        Description description = chart.getDescription();
        description.setEnabled(false);

        // disable pinch zooming
        chart.setPinchZoom(false);
        // enable dragging the chart
        chart.setDragEnabled(true);
        // disable scale
        chart.setScaleEnabled(false);
        BalloonMarker mv = new BalloonMarker(ctx);
        mv.setFormat("%.0f");
        mv.setSuffix(ctx.getText(R.string.unit_bpm));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);
        // Seventeen forced labels over 0 to 96 gives a spacing of 6; SleepXAxisFormatter names 0
        // as 20 and 24 as 0, so each x unit is ten minutes, each label one hour, and the span runs
        // from 20:00 to 12:00.
        xAxis.setLabelCount(17, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(96);
        xAxis.setValueFormatter(new SleepXAxisFormatter());

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(true);
        leftAxis.setAxisLineWidth(1.0f);
        leftAxis.setLabelCount(5, true);
        // The 40 to 200 bpm range with five forced labels gives steps of 40.
        leftAxis.setAxisMinimum(40);
        leftAxis.setAxisMaximum(200);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    static public void setSleepHrData(LineChart chart, ArrayList<Entry> values){
        LineDataSet set1;

        // When the chart already holds a data set, only its values are swapped, so the styling set
        // up on first use is kept; both notify calls let the data set and the chart data recompute
        // their bounds before the redraw.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "");
            // 不显示每个数据点的值
            set1.setDrawValues(false);
            // EXERCISE 锻炼上边添加了渐变，此处不填充色块
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setHighLightColor(0xff33ffff);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setDrawFilled(false);
            set1.setLineWidth(2f);
            // 线的宽度
            set1.setFormLineWidth(1.f);
            // 字体大小
            set1.setFormSize(15.f);
            // 数据字体大小
            set1.setValueTextSize(9f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // EXERCISE 高级 实现循环渐变色
            ExerciseUtility.setLineChartGradient(chart);

            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            // set data
            chart.setData(data);
            chart.notifyDataSetChanged();
        }

        // Redraws in both branches, after new data or refreshed values.
        chart.invalidate();
    }

    static public int analysisSleepRating(int realSleepTotalTime, int targetSleepTotalTime){
        // A target of zero returns 0 before the division is reached.
        if(targetSleepTotalTime == 0){
            return 0;
        }
        // For example, 60 of 480 gives 12.5, which rounds to 13 and returns 1. Likewise, 120 of
        // 480 gives 25 and returns 1, and 480 of 480 gives 100 and returns 5.
        int rate = Math.round((float) realSleepTotalTime / targetSleepTotalTime * 100);
        // Real time above target is clamped, so 600 of 480, which rounds to 125, still counts as
        // 100.
        if(rate > 100) {
            rate = 100;
        }

        // Only a rate of 100 returns 5.
        if(rate >= 100) {
            return 5;
        }
        else if(rate >= 80){
            // Rates 80 to 99 give 4, 60 to 79 give 3 and 40 to 59 give 2; 400 of 480 rounds to 83
            // and lands here.
            return 4;
        }
        else if(rate >= 60){
            return 3;
        }
        else if(rate >= 40){
            return 2;
        }
        // Anything below 40 gives 1, including zero or negative real time.
        return 1;
    }

    /**
     * The week view shares the base styling, shows marker values with one decimal and an hours
     * suffix, and uses a 0 to 16 axis labelled every 4.
     */
    static public void initSleepWeekChart(Context ctx, BarChart chart) {
        initSleepChartBase(ctx, chart);
        BalloonMarker mv = new BalloonMarker(ctx);
        mv.setFormat("%.1f");
        mv.setSuffix(ctx.getText(R.string.unit_hours_long));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        initWeekXAxis(xAxis);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(16);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(16);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Same as the week view except for the x axis, which centres its labels, hides grid lines and
     * names positions with MonthXAxisFormatter.
     */
    static public void initSleepMonthChart(Context ctx, BarChart chart) {
        initSleepChartBase(ctx, chart);
        BalloonMarker mv = new BalloonMarker(ctx);
        mv.setFormat("%.1f");
        mv.setSuffix(ctx.getText(R.string.unit_hours_long));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new MonthXAxisFormatter());

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(16);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(16);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * The year view reuses the hours marker but widens the y range to 0 to 400, labelled every
     * 100.
     */
    static public void initSleepYearChart(Context ctx, BarChart chart) {
        initSleepChartBase(ctx, chart);
        BalloonMarker mv = new BalloonMarker(ctx);
        mv.setFormat("%.1f");
        mv.setSuffix(ctx.getText(R.string.unit_hours_long));
        chart.setMarker(mv);

        initYearXAxis(chart);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(5, true);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(400);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(400);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }
}
