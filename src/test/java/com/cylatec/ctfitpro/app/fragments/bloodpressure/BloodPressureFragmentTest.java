/*
 * Tests the blood-pressure detail screen, which is started directly with an intent instead of from
 * Home. The fake watch is primed with two 8B 83 records; after the app starts and connects, the
 * test checks the current reading, the highest and lowest values, and the systolic line. It then
 * taps measure, waits for the 0B 86 request, and pushes an 8B 86 reading of 130/85 to check the
 * screen update.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.text;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.value;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.zaltator.protocol.data.MeasureBloodInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Blood-pressure detail (no Home page in this flavour, started directly): history, then a manual measurement. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureFragmentTest {
    private final AppHost host = new AppHost("C0:11:22:33:44:62", "Z37_4462", true);

    /**
     * JUnit runs this after the test even when it fails, which keeps the link from outliving the
     * test.
     */
    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    @Test
    public void measureButtonShowsMeasuringUntilTheWatchSendsTheNewPressure() {
        // Clears stored pressure rows, so the chart's count of 2 covers only the primed records.
        LitePal.deleteAll(MeasureBloodInfo.class);
        // Each record is {daysAgo, hour, minute, systolic, diastolic}: today 09:00 at 121/79, and
        // yesterday 20:15 at 118/76.
        host.watch.setRead(0x8B, 0x83, WatchDays.pressures(new int[]{0, 9, 0, 121, 79}, new int[]{1, 20, 15, 118, 76}));
        MainActivity main = host.startAsNewUser().get();
        host.connectWatch();
        // The extra carries today's midnight in milliseconds, which selects the day the screen
        // shows.
        Intent intent = new Intent(main, BloodPressureActivity.class).putExtra("EXTRA_TIME_MILLIES", WatchDays.day(0).getTimeInMillis());
        View root = Robolectric.buildActivity(BloodPressureActivity.class, intent).setup().get().getWindow().getDecorView();
        // Lets work queued by setup run before polling starts.
        AppHost.idle(700);
        AppHost.waitFor(() -> "121/79 mmHg".equals(text(root.findViewById(R.id.fragment_current_bloodPressure))));
        assertEquals("121", value(root, R.id.fragment_bloodPressure_highest));
        assertEquals("79", value(root, R.id.fragment_bloodPressure_lowest));
        LineChart chart = root.findViewById(R.id.bloodPressureFragment_lineChart);
        // Data set 0 holds systolic values, oldest first: 118 from yesterday, then 121 from today.
        LineDataSet high = (LineDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals(2, high.getEntryCount());
        assertEquals(118, high.getEntryForIndex(0).getY(), 0);
        assertEquals(121, high.getEntryForIndex(1).getY(), 0);

        View measure = root.findViewById(R.id.bloodPressure_automatic_detection);
        measure.performClick();
        assertEquals(main.getString(R.string.detection_measuring), text(measure));
        // Waits for the app to send the 0B 86 measurement request before the watch answers it.
        AppHost.waitFor(() -> host.watch.received.stream().anyMatch(f -> (f[0] & 0xFF) == 0x0B && (f[1] & 0xFF) == 0x86));
        // A spot record dated today at 17:05 with systolic 130 and diastolic 85.
        host.watch.push(0x8B, 0x86, WatchDays.spot(17, 5, 130, 85));
        AppHost.waitFor(() -> "130/85 mmHg".equals(text(root.findViewById(R.id.fragment_current_bloodPressure))));
        assertEquals(main.getString(R.string.fragment_heart_rate_automatic_detection), text(measure));
        assertEquals("85", value(root, R.id.fragment_bloodPressure_lowest));
    }
}
