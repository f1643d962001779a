/*
 * Has the fake watch report today's totals and canned replies with hourly steps, three heart-rate
 * samples and one exercise session, then connects as a new US user. After the sync it taps the
 * Home steps ring, checks that the captured intent names StepsDayActivity, starts that activity
 * from the same intent and reads its values, its 24 hourly bars and the exercise block. The
 * replies are set before the app starts and the table is cleared before connectWatch, so the day
 * shown comes only from what the watch sends.
 */
package com.cylatec.ctfitpro.app.fragments.steps;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.day;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.steps.views.StepsDayActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tapping the Home steps ring opens the day: hourly bars, totals and the exercise list. */
@RunWith(RobolectricTestRunner.class)
public class StepsDayFragmentTest {
    /**
     * Each test class uses its own watch address and name.
     */
    private final AppHost host = new AppHost("C0:11:22:33:44:58", "Z37_4458", true);

    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    /** US user: imperial after the first sync, so the day's distance shows in miles. */
    @Test
    public void ringOpensTheDayWithHourlyBarsTotalsAndExercises() {
        // One slot per hour of the day; hours with no steps stay 0, as hour 12 is checked below.
        int[] hours = new int[24];
        hours[8] = 1200;
        hours[18] = 3000;
        // The 6543 steps and 321 kcal show unchanged; 456 shows as 2.8 mi, which matches 4.56 km.
        host.watch.setTodayTotal(6543, 321, 456, 0, 72, 80);
        // Each setRead gives the fake watch the payload it returns for that command pair when the
        // app reads it during the sync.
        host.watch.setRead(0x84, 0x82, WatchDays.steps(day(0), hours));
        // Samples at minutes 600, 601 and 602 fall inside the exercise that runs from 10:00 to
        // 10:02, so all three appear in its heart-rate line.
        host.watch.setRead(0x84, 0x85, WatchDays.heart(day(0), new int[]{600, 110}, new int[]{601, 120}, new int[]{602, 130}));
        // The session from minute 600 to 602 shows as 10:00-10:02, and its 2000 steps, 90 kcal,
        // average 120 and highest 130 appear in the block text.
        host.watch.setRead(0x84, 0x84, WatchDays.exercise(day(0), new int[]{1, 600, 602, 2000, 1500, 90, 120, 130}));
        MainActivity main = host.startAsNewUser().get();
        BHSQLiteOpenHelper.getInstance(main).deleteTable();
        host.connectWatch();
        AppHost.idle(500);
        main.findViewById(R.id.home_steps_CustomView).performClick();
        // The click only starts an intent under Robolectric, so the activity is built from it by
        // hand to check that it carries what the day page needs.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StepsDayActivity.class.getName(), intent.getComponent().getClassName());
        View root = Robolectric.buildActivity(StepsDayActivity.class, intent).setup().get().getWindow().getDecorView();

        BarChart chart = root.findViewById(R.id.stepsDayFragment_barChart);
        // Bars and exercises load separately, so the test waits until both the 24 hourly bars and
        // the exercise container are there.
        AppHost.waitFor(() -> chart.getData() != null && ((BarDataSet) chart.getData().getDataSetByIndex(0)).getEntryCount() == 24
                && root.findViewById(R.id.sportDayFragment_exerciseVC).getVisibility() == View.VISIBLE);
        assertEquals("6543 steps", value(root, R.id.steps_day_num));
        assertEquals("321 kcal", value(root, R.id.steps_day_calorie));
        // Shown in miles because a US user is switched to imperial on the first sync.
        assertEquals("2.8 mi", value(root, R.id.steps_day_distance));
        BarDataSet bars = (BarDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals(1200, bars.getEntryForIndex(8).getY(), 0);
        assertEquals(3000, bars.getEntryForIndex(18).getY(), 0);
        assertEquals(0, bars.getEntryForIndex(12).getY(), 0);

        ViewGroup exercises = root.findViewById(R.id.sportDayFragment_exerciseVC);
        assertEquals(1, exercises.getChildCount());
        ViewGroup block = (ViewGroup) exercises.getChildAt(0);
        // The block's first row, second child, holds the session's time range at its end.
        assertTrue(((TextView) ((ViewGroup) block.getChildAt(0)).getChildAt(1)).getText().toString().endsWith("10:00-10:02"));
        assertEquals("2000 steps   0.93 mi   90 kcal\nAverage 120 bpm   Highest 130 bpm",
                ((TextView) block.getChildAt(1)).getText().toString());
        LineDataSet line = (LineDataSet) ((LineChart) block.getChildAt(2)).getData().getDataSetByIndex(0);
        assertEquals(3, line.getEntryCount());
        assertEquals(110, line.getEntryForIndex(0).getY(), 0);
        assertEquals(130, line.getEntryForIndex(2).getY(), 0);
    }
}
