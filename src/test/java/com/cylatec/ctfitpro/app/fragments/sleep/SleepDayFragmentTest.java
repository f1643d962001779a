/*
 * Stores one night of sleep and two days of heart rate in the watch's records, connects, turns the
 * Home pager to its sleep page and steps the date bar back one day. It then opens the day detail
 * activity and checks the stage durations, the night's period, the chart label, one stage bar per
 * minute and one heart-rate point per 10 minutes. The table is cleared and the records stored
 * before connectWatch, so the sync that the connection starts delivers exactly these records.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.day;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.text;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.value;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.sleep.views.SleepDayActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Yesterday's night, chosen on the Home sleep page, in the day detail. */
@RunWith(RobolectricTestRunner.class)
public class SleepDayFragmentTest {
    /**
     * Each test class uses its own watch address and name.
     */
    private final AppHost host = new AppHost("C0:11:22:33:44:59", "Z37_4459", true);

    /**
     * Disconnecting after the test keeps the next test from inheriting a live link.
     */
    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    /** Stage bars per minute from 20:00; heart rate from 20:00 the evening before to noon, every 10 minutes. */
    @Test
    public void ringOpensTheChosenNightWithStagesAndHeartRate() {
        MainActivity main = host.startAsNewUser().get();
        // Clears earlier rows so the totals below come only from the records stored here.
        BHSQLiteOpenHelper.getInstance(main).deleteTable();
        // 23:10 to 06:40 gives the shown period; 450 minutes is 7.5h, 150 deep is 2 h 30 min, 270
        // light is 4 h 30 min and 30 awake. The checks below line up with the three triples: index
        // 200 falls in 190..300 (stage 2), index 350 in 300..450 (stage 1), and index 100 comes
        // before 190 and reads 0.
        WatchDays.store("SportSleep", WatchDays.sleep(day(1), new int[]{23, 10, 6, 40}, 450, 150, 270, 30,
                new int[]{190, 300, 2}, new int[]{300, 450, 1}, new int[]{450, 640, 2}));
        // Minute 1200 of the day before is 20:00, the first point of the heart-rate line, so index
        // 0 reads 61.
        WatchDays.store("SportHeart", WatchDays.heart(day(2), new int[]{1200, 61}));
        WatchDays.store("SportHeart", WatchDays.heart(day(1), new int[]{180, 55}));
        host.connectWatch();
        ((ViewPager) main.findViewById(R.id.sportFragment_viewPager)).setCurrentItem(1);
        AppHost.idle(1000);
        main.findViewById(R.id.sleepFragment_dateBar).findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        // Waits until the sync has reached the page and the chosen night's total is shown.
        AppHost.waitFor(() -> "7.5h".equals(value(main.getWindow().getDecorView(), R.id.home_sleep_CommunItem_total)));

        View root = WatchDays.openDetail(main, 1, R.id.home_sleep_CustomView, SleepDayActivity.class).getWindow().getDecorView();
        AppHost.waitFor(() -> "2 h 30 min".equals(value(root, R.id.fragment_day_deep_sleep)));
        assertEquals("4 h 30 min", value(root, R.id.fragment_day_light_sleep));
        assertEquals("30 min", value(root, R.id.fragment_day_awake_sleep));
        assertEquals("23:10 – 06:40", text(root.findViewById(R.id.sleepDayFragment_textView_period)));
        assertEquals("Total sleep 7 h 30 min", text(root.findViewById(R.id.sleepDayFragment_textView_chartLabel)));

        SleepBarDataSet stages = (SleepBarDataSet) ((BarChart) root.findViewById(R.id.sleepDayFragment_barChart)).getData().getDataSetByIndex(0);
        // 16 hours from 20:00 to noon at one bar per minute is 960 entries.
        assertEquals(960, stages.getEntryCount());
        assertEquals(0, ((SleepStatusBarEntry) stages.getEntryForIndex(100)).getSleepStatus());
        assertEquals(2, ((SleepStatusBarEntry) stages.getEntryForIndex(200)).getSleepStatus());
        assertEquals(1, ((SleepStatusBarEntry) stages.getEntryForIndex(350)).getSleepStatus());

        LineDataSet hr = (LineDataSet) ((LineChart) root.findViewById(R.id.sleepDayFragment_lineChart)).getData().getDataSetByIndex(0);
        // The same 16 hours at one point every 10 minutes is 96 entries.
        assertEquals(96, hr.getEntryCount());
        assertEquals(61, hr.getEntryForIndex(0).getY(), 0);
        // 24 points cover 20:00 to midnight and 18 more reach 03:00, which is minute 180, stored
        // with 55 bpm.
        assertEquals(55, hr.getEntryForIndex(24 + 18).getY(), 0);
    }
}
