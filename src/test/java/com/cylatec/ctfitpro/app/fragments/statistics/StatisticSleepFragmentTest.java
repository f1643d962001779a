/*
 * Stores three nights, on last week's Sunday and Wednesday and on day 10 of the month before last,
 * then opens the Statistics tab's sleep page and returns to it after a visit to Home. It steps the
 * week page back one week, the month page back two months and reads the year page, checking total
 * and average texts, bar counts and heights, and the axis labels. The year expectations are worked
 * out at run time, because only nights in the current year count. The chart helpers drawn and
 * labelX are shared with StatisticStepsFragmentTest.
 */
package com.cylatec.ctfitpro.app.fragments.statistics;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.day;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.lastWeek;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.monthsAgo;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.page;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.text;
import static com.cylatec.ctfitpro.app.fragments.statistics.StatisticStepsFragmentTest.drawn;
import static com.cylatec.ctfitpro.app.fragments.statistics.StatisticStepsFragmentTest.labelX;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;
import com.cylatec.ctfitpro.app.fragments.sleep.views.NewSleepMonthFragment;
import com.cylatec.ctfitpro.app.fragments.sleep.views.NewSleepWeekFragment;
import com.cylatec.ctfitpro.app.fragments.sleep.views.NewSleepYearFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.util.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Statistics tab, sleep: week, month and year of stored nights, after a visit to another tab. */
@RunWith(RobolectricTestRunner.class)
public class StatisticSleepFragmentTest {
    /**
     * Each test class uses its own watch address and name.
     */
    private final AppHost host = new AppHost("C0:11:22:33:44:64", "Z37_4464", true);
    private MainActivity main;

    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    /**
     * Reads the left text of the detail item with the given id, which holds the period's total.
     */
    private static String total(View page, int id) {
        return text(page.findViewById(id).findViewById(R.id.sleepIntervalItem_textView_left));
    }

    /**
     * Reads the right text of the same item, which holds the per-day average.
     */
    private static String average(View page, int id) {
        return text(page.findViewById(id).findViewById(R.id.sleepIntervalItem_textView_right));
    }

    /**
     * The first data set of the interval page's bar chart; this throws if the chart has no data
     * yet.
     */
    private static BarDataSet bars(View page) {
        return (BarDataSet) ((BarChart) page.findViewById(R.id.sleepIntervalFragment_barChart)).getData().getDataSetByIndex(0);
    }

    /**
     * Each click on the left arrow shows the period before the one on screen.
     */
    private static void back(View page) {
        page.findViewById(R.id.sleepIntervalFragment_dateBar).findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
    }

    /**
     * The night runs from 23:00 to 07:00; light sleep is whatever the total leaves after deep
     * sleep, and awake time is 0.
     */
    private static byte[] night(Calendar day, int total, int deep) {
        return WatchDays.sleep(day, new int[]{23, 0, 7, 0}, total, deep, total - deep, 0);
    }

    @Test
    public void weekMonthAndYearShowSleepHoursAndAverages() {
        main = host.startAsNewUser().get();
        BHSQLiteOpenHelper.getInstance(main).deleteTable();
        Calendar sunday = lastWeek(0);
        Calendar wednesday = lastWeek(3);
        Calendar monthAgo2 = monthsAgo(2, 10);
        // Week totals: 450 + 390 = 840 minutes is 14.0 h, and 840 / 7 = 120 minutes gives 2.0
        // h/day; deep sleep is 150 + 120 = 270 minutes, 4.5 h, and 38.6 minutes per day shows as
        // 0.6 h/day.
        WatchDays.store("SportSleep", night(sunday, 450, 150));
        WatchDays.store("SportSleep", night(wednesday, 390, 120));
        WatchDays.store("SportSleep", night(monthAgo2, 480, 200));
        host.connectWatch();
        UserTaps.tab(main, 3);
        AppHost.idle(500);
        ((ViewPager) main.findViewById(R.id.statisticsFragment_viewPager)).setCurrentItem(1);
        AppHost.idle(1000);
        // The pages answer the date bar after a visit to Home as well.
        UserTaps.tab(main, 2);
        UserTaps.tab(main, 3);
        AppHost.idle(1000);

        // Last week: averages over its seven days, empty nights as zero.
        View week = page(main, NewSleepWeekFragment.class);
        back(week);
        AppHost.waitFor(() -> "14.0 h".equals(total(week, R.id.sleepIntervalFragment_detailItem_total)));
        assertEquals("2.0 h/day", average(week, R.id.sleepIntervalFragment_detailItem_total));
        assertEquals(" 4.5 h", total(week, R.id.sleepIntervalFragment_detailItem_deep));
        assertEquals("0.6 h/day", average(week, R.id.sleepIntervalFragment_detailItem_deep));
        assertEquals(7, bars(week).getEntryCount());
        // 450 minutes is 7.5 h on Sunday's bar at index 0; the 390 minutes at index 3 are 6.5 h.
        assertEquals(7.5f, bars(week).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(6.5f, bars(week).getEntryForIndex(3).getY(), 0.001f);
        XAxis xAxis = drawn(week.findViewById(R.id.sleepIntervalFragment_barChart));
        // Each label must sit under its own bar, so label 0 is drawn at x 0 and names Sunday.
        assertEquals(0f, labelX(xAxis, 0), 0.001f);
        assertEquals(3f, labelX(xAxis, 3), 0.001f);
        assertEquals("Sun", xAxis.getFormattedLabel(0));
        assertEquals("Wed", xAxis.getFormattedLabel(3));

        View sleepRoot = page(main, StatisticSleepFragment.class);
        sleepRoot.findViewById(R.id.sliceView_radioButton_month).performClick();
        AppHost.idle(1000);
        View month = page(main, NewSleepMonthFragment.class);
        // Two steps back reach the month before last; the pause lets the first change settle
        // before the second click.
        back(month);
        AppHost.idle(400);
        back(month);
        int days = monthAgo2.getActualMaximum(Calendar.DAY_OF_MONTH);
        AppHost.waitFor(() -> "8.0 h".equals(total(month, R.id.sleepIntervalFragment_detailItem_total)));
        // The average divides the minutes by the month's day count with integer division before
        // turning them into hours: for a 30-day month 480 / 30 = 16 minutes, which shows as 0.3
        // h/day.
        assertEquals(StringUtils.format("%.1f h/day", (480 / days) / 60f), average(month, R.id.sleepIntervalFragment_detailItem_total));
        assertEquals(days, bars(month).getEntryCount());
        // One bar per day from index 0, so day 10 is index 9, and 480 minutes give 8.0 h.
        assertEquals(8.0f, bars(month).getEntryForIndex(9).getY(), 0.001f);

        sleepRoot.findViewById(R.id.sliceView_radioButton_year).performClick();
        AppHost.idle(1000);
        View year = page(main, NewSleepYearFragment.class);
        Calendar today = day(0);
        int minutes = 0;
        float[] hours = new float[12];
        int[][] nights = {{450}, {390}, {480}};
        Calendar[] dates = {sunday, wednesday, monthAgo2};
        // Near the start of a year, last week's nights or the one two months back can fall in the
        // previous year and then count neither in the total nor in any month's bar.
        for (int i = 0; i < 3; i++) {
            if (dates[i].get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                minutes += nights[i][0];
                hours[dates[i].get(Calendar.MONTH)] += nights[i][0] / 60f;
            }
        }
        String expected = StringUtils.format("%.1f h", minutes / 60f);
        AppHost.waitFor(() -> expected.equals(total(year, R.id.sleepIntervalFragment_detailItem_total)));
        // The year average divides by the days passed so far: 1320 minutes on day 100 gives 13
        // minutes, 0.2 h/day.
        assertEquals(StringUtils.format("%.1f h/day", (minutes / today.get(Calendar.DAY_OF_YEAR)) / 60f),
                average(year, R.id.sleepIntervalFragment_detailItem_total));
        assertEquals(12, bars(year).getEntryCount());
        for (int m = 0; m < 12; m++) {
            assertEquals(hours[m], bars(year).getEntryForIndex(m).getY(), 0.05f);
        }
        XAxis yearAxis = drawn(year.findViewById(R.id.sleepIntervalFragment_barChart));
        assertEquals(11f, labelX(yearAxis, 11), 0.001f);
        // Months are labelled from 1, so the bar at index 11 is labelled 12.
        assertEquals("12", yearAxis.getFormattedLabel(11));
    }
}
