/*
 * Checks the heart-rate day detail against four samples that the fake watch serves during the
 * first sync. The test connects, opens the detail through Home page 2 and compares the highest,
 * lowest and average figures. It also compares the 144-point line chart. The shared host is
 * disconnected after the test.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.day;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.value;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.heartrate.views.HeartRateActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's heart rate from the watch in the day detail. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateFragmentTest {
    private final AppHost host = new AppHost("C0:11:22:33:44:60", "Z37_4460", true);

    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    /** One chart point per 10 minutes; empty slots don't count for the lowest or the average. */
    @Test
    public void ringOpensTheDayWithLineChartAndAverageHighLow() {
        // Each pair is a minute of the day and a rate, matching the chart indexes checked below:
        // 60/10 = slot 6, 600 → slot 60, 610 → slot 61, 900 → slot 90. Average (58+92+80+66)/4 =
        // 74, and the lowest is 58 because empty slots are left out.
        host.watch.setRead(0x84, 0x85, WatchDays.heart(day(0), new int[]{60, 58}, new int[]{600, 92},
                new int[]{610, 80}, new int[]{900, 66}));
        MainActivity main = host.startAsNewUser().get();
        // Stored days are wiped before connecting, so the detail shows only what this sync brings.
        BHSQLiteOpenHelper.getInstance(main).deleteTable();
        host.connectWatch();
        View root = WatchDays.openDetail(main, 2, R.id.home_heart_rate_CustomView, HeartRateActivity.class).getWindow().getDecorView();
        // The sync runs asynchronously, so the test waits for the highest value before reading the
        // other figures.
        AppHost.waitFor(() -> "92".equals(value(root, R.id.fragment_day_heartRate_highest)));
        assertEquals("58", value(root, R.id.fragment_day_heartRate_lowest));
        assertEquals("74", value(root, R.id.fragment_day_heartRate_average));
        LineDataSet line = (LineDataSet) ((LineChart) root.findViewById(R.id.heartRateFragment_lineChart)).getData().getDataSetByIndex(0);
        // 24 hours × 6 slots an hour = 144 entries, whether or not a slot holds a sample.
        assertEquals(144, line.getEntryCount());
        assertEquals(58, line.getEntryForIndex(6).getY(), 0);
        assertEquals(92, line.getEntryForIndex(60).getY(), 0);
        assertEquals(66, line.getEntryForIndex(90).getY(), 0);
    }
}
