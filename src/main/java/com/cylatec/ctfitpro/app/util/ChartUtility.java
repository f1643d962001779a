package com.cylatec.ctfitpro.app.util;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Chart setup shared by the steps, sleep, heart-rate, blood and exercise charts. Interval charts
 * hold one bar per slot at x = 0, 1, 2...; each x axis runs from -0.5 to n - 0.5 with n + 1
 * forced labels, centred: label value v names and sits under slot (int) (v + 0.5); the last stays empty.
 */
public class ChartUtility {

    /**
     * Settings every chart shares; the callers add their own after this.
     */
    protected static void initGeneralChart(Context context, Chart chart) {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setNoDataTextColor(Color.WHITE);
    }

    /**
     * Seven days, Sunday first like the week the date bar selects.
     */
    protected static void initWeekXAxis(XAxis xAxis) {
        initSlotXAxis(xAxis, 7);
        final String[] names = new DateFormatSymbols().getShortWeekdays();
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int day = slot(value);
                return day < 7 ? names[Calendar.SUNDAY + day] : "";
            }
        });
    }

    /**
     * Twelve months, labelled 1 to 12.
     */
    protected static void initYearXAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        initSlotXAxis(xAxis, 12);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int month = slot(value);
                return month < 12 ? Integer.toString(month + 1) : "";
            }
        });
    }

    /**
     * One slot per day of the month; count is the number of bars.
     */
    public static void initMonthXAxis(BarChart chart, int count) {
        XAxis xAxis = chart.getXAxis();
        initSlotXAxis(xAxis, count);
        xAxis.setValueFormatter(new MonthXAxisFormatter(count));
    }

    private static void initSlotXAxis(XAxis xAxis, int count) {
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(count - 0.5f);
        xAxis.setLabelCount(count + 1, true);
    }

    private static int slot(float value) {
        return Math.max(0, (int) (value + 0.5f));
    }

    /**
     * Day numbers 1, 5, 10, 15... of a month of up to 31 days.
     */
    public static class MonthXAxisFormatter extends ValueFormatter {
        private final int mDays;

        public MonthXAxisFormatter() {
            this(31);
        }

        MonthXAxisFormatter(int days) {
            mDays = days;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            int day = slot(value) + 1;
            if (day > mDays || (day != 1 && day % 5 != 0)) {
                return "";
            }
            return Integer.toString(day);
        }
    }
}
