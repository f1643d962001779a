/*
 * Stores daily totals for last week's Sunday and Wednesday and for day 10 of the month before
 * last, plus three exercise sessions on Sunday, with a step goal of 10000 saved before the app
 * starts. On the Statistics tab it steps the week page back one week, the month page back two
 * months and reads the year page, checking totals, averages, goal-reached counts, bar heights in
 * kilometres, the exercise-type list and the axis labels. The drawn and labelX helpers are also
 * used by StatisticSleepFragmentTest, and they need the chart to be drawn before its axis entries
 * can be read.
 */
package com.cylatec.ctfitpro.app.fragments.statistics;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.day;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.lastWeek;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.monthsAgo;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.page;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseStatisticView;
import com.cylatec.ctfitpro.app.fragments.steps.views.NewSportMonthFragment;
import com.cylatec.ctfitpro.app.fragments.steps.views.NewSportWeekFragment;
import com.cylatec.ctfitpro.app.fragments.steps.views.NewSportYearFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Statistics tab, steps: week, month and year of stored days (metric user). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class StatisticStepsFragmentTest {
    /**
     * Each test class uses its own watch address and name.
     */
    private final AppHost host = new AppHost("C0:11:22:33:44:63", "Z37_4463", true);
    private MainActivity main;

    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    /**
     * Reads the average text of the average item with the given id.
     */
    private static String average(View page, int id) {
        return text(page.findViewById(id).findViewById(R.id.sportAverageItem_textView_average));
    }

    /**
     * Reads the total text of the same item.
     */
    private static String total(View page, int id) {
        return text(page.findViewById(id).findViewById(R.id.sportAverageItem_textView_total));
    }

    /**
     * Returns null when the chart has no data yet, not a dataset.
     */
    private static BarDataSet bars(View page) {
        BarChart chart = page.findViewById(R.id.sportIntervalFragment_barChart);
        return chart.getData() == null ? null : (BarDataSet) chart.getData().getDataSetByIndex(0);
    }

    /** Draws the chart so its axis computes the label values. */
    static XAxis drawn(BarChart chart) {
        // The axis computes its label positions only while drawing, so the chart is measured, laid
        // out and drawn onto an off-screen bitmap of the same 960 by 400 size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 960, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(960, 400, Bitmap.Config.ARGB_8888)));
        return chart.getXAxis();
    }

    /** Where label {@code i} is drawn on the x scale. */
    static float labelX(XAxis axis, int i) {
        // With centred labels each one is drawn half a step to the right of its axis entry:
        // entries at -0.5 and 0.5 shift by 0.5, so label 0 sits at x 0. At least two entries must
        // exist.
        float shift = axis.isCenterAxisLabelsEnabled() ? (axis.mEntries[1] - axis.mEntries[0]) / 2 : 0;
        return axis.mEntries[i] + shift;
    }

    private static void back(View page) {
        page.findViewById(R.id.sportIntervalFragment_dateBar).findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
    }

    @Test
    public void weekMonthAndYearShowTotalsAveragesGoalsAndExerciseTypes() {
        // Saved before the app starts, so the pages count days against a goal of 10000 steps.
        ReceiveSettingData goal = new ReceiveSettingData();
        goal.goalSteps = 10000;
        goal.updateAll();
        main = host.startAsNewUser().get();
        BHSQLiteOpenHelper.getInstance(main).deleteTable();
        Calendar sunday = lastWeek(0);
        Calendar wednesday = lastWeek(3);
        // Here 800 and 450 appear as the 8.0 and 4.5 km bars and together as 12.5 km, and the
        // calorie values 600 and 300 add up to 900 kcal.
        WatchDays.store("SportTotal", WatchDays.total(sunday, 12000, 600, 800));
        WatchDays.store("SportTotal", WatchDays.total(wednesday, 6000, 300, 450));
        // Two sessions of type 2 and one of type 1 give the first list item a count of 2 and a
        // share of 2 / 3, shown as 67.
        WatchDays.store("SportExercise", WatchDays.exercise(sunday, new int[]{2, 420, 450, 4000, 0, 200, 0, 0},
                new int[]{2, 1080, 1100, 3000, 0, 150, 0, 0}, new int[]{1, 720, 740, 1500, 0, 60, 0, 0}));
        Calendar monthAgo2 = monthsAgo(2, 10);
        WatchDays.store("SportTotal", WatchDays.total(monthAgo2, 20000, 1000, 1500));
        host.connectWatch();
        UserTaps.tab(main, 3);
        AppHost.idle(1000);

        // Last week: all seven days count for the averages, empty ones as zero.
        View week = page(main, NewSportWeekFragment.class);
        back(week);
        AppHost.waitFor(() -> "18000 steps".equals(total(week, R.id.sportIntervalFragment_averageItem_step)));
        assertEquals("900 kcal", total(week, R.id.sportIntervalFragment_averageItem_calorie));
        assertEquals("12.5 km", total(week, R.id.sportIntervalFragment_averageItem_distance));
        // 18000 / 7 = 2571.4 shows as 2571, 900 / 7 = 128.6 is cut to 128, and 12.5 / 7 = 1.79
        // rounds to 1.8.
        assertEquals("2571 steps/day", average(week, R.id.sportIntervalFragment_averageItem_step));
        assertEquals("128 kcal/day", average(week, R.id.sportIntervalFragment_averageItem_calorie));
        assertEquals("1.8 km/day", average(week, R.id.sportIntervalFragment_averageItem_distance));
        // Only Sunday's 12000 steps reach the 10000 goal; Wednesday's 6000 do not.
        assertEquals("1 times", text(week.findViewById(R.id.sportIntervalFragment_tv_mark_number)));
        assertEquals(7, bars(week).getEntryCount());
        assertEquals(8.0f, bars(week).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(4.5f, bars(week).getEntryForIndex(3).getY(), 0.001f);
        // Labels sit under their bars: the one drawn at bar 0 names Sunday.
        XAxis xAxis = drawn(week.findViewById(R.id.sportIntervalFragment_barChart));
        assertEquals(0f, labelX(xAxis, 0), 0.001f);
        assertEquals(3f, labelX(xAxis, 3), 0.001f);
        assertEquals("Sun", xAxis.getFormattedLabel(0));
        assertEquals("Wed", xAxis.getFormattedLabel(3));
        // The exercise list fills in later than the totals, so the test waits for it before
        // reading item 0.
        AppHost.waitFor(() -> ((ListView) week.findViewById(R.id.sportIntervalFragment_listView_statistic)).getAdapter().getCount() > 0);
        ExerciseStatisticView.ItemData first = (ExerciseStatisticView.ItemData)
                ((ListView) week.findViewById(R.id.sportIntervalFragment_listView_statistic)).getAdapter().getItem(0);
        assertEquals(2, first.count);
        assertEquals(67, first.percent);

        // The month before last: averages over all its days; one bar per day.
        main.getWindow().getDecorView().findViewById(R.id.sliceView_radioButton_month).performClick();
        AppHost.idle(1000);
        View month = page(main, NewSportMonthFragment.class);
        back(month);
        AppHost.idle(400);
        // Two steps back reach the month before last.
        back(month);
        int days = monthAgo2.getActualMaximum(Calendar.DAY_OF_MONTH);
        AppHost.waitFor(() -> "20000 steps".equals(total(month, R.id.sportIntervalFragment_averageItem_step)));
        // Integer division, so for 30 days 20000 / 30 shows as 666 steps/day.
        assertEquals((20000 / days) + " steps/day", average(month, R.id.sportIntervalFragment_averageItem_step));
        assertEquals("15.0 km", total(month, R.id.sportIntervalFragment_averageItem_distance));
        // The one stored day's 20000 steps reach the goal, so the count is 1.
        assertEquals("1 times", text(month.findViewById(R.id.sportIntervalFragment_tv_mark_number)));
        assertEquals(days, bars(month).getEntryCount());
        assertEquals(15.0f, bars(month).getEntryForIndex(9).getY(), 0.001f);

        // This year: one bar per month, averages per month passed.
        main.getWindow().getDecorView().findViewById(R.id.sliceView_radioButton_year).performClick();
        AppHost.idle(1000);
        View year = page(main, NewSportYearFragment.class);
        int thisYear = day(0).get(Calendar.YEAR);
        // Months passed in this year, counting the current one: in March it is 3.
        int months = day(0).get(Calendar.MONTH) + 1;
        int steps = 0;
        float[] km = new float[12];
        for (Calendar[] d : new Calendar[][]{{sunday}, {wednesday}, {monthAgo2}}) {
            if (d[0].get(Calendar.YEAR) == thisYear) {
                // The Calendar objects are compared by identity to pick the steps stored for each
                // day, and below the matching kilometres.
                int s = d[0] == sunday ? 12000 : d[0] == wednesday ? 6000 : 20000;
                steps += s;
                km[d[0].get(Calendar.MONTH)] += s == 12000 ? 8f : s == 6000 ? 4.5f : 15f;
            }
        }
        String expected = steps + " steps";
        AppHost.waitFor(() -> expected.equals(total(year, R.id.sportIntervalFragment_averageItem_step)));
        // The year average divides the steps by the months passed, with integer division.
        assertEquals((steps / months) + " steps/" + main.getString(R.string.unit_month), average(year, R.id.sportIntervalFragment_averageItem_step));
        assertEquals(12, bars(year).getEntryCount());
        for (int m = 0; m < 12; m++) {
            assertEquals(km[m], bars(year).getEntryForIndex(m).getY(), 0.001f);
        }
        XAxis yearAxis = drawn(year.findViewById(R.id.sportIntervalFragment_barChart));
        assertEquals(11f, labelX(yearAxis, 11), 0.001f);
        // Month labels start at 1 for January and end at 12.
        assertEquals("1", yearAxis.getFormattedLabel(0));
        assertEquals("12", yearAxis.getFormattedLabel(11));
    }
}
