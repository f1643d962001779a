/*
 * Tests the blood-oxygen detail screen from sync to a manual measurement. The fake watch is primed
 * with two 8B 82 history readings; the app starts as a new user, connects, and opens the detail
 * from Home page 3. The test checks the current value, the highest value and the line chart. It
 * then taps measure, waits for the app's 0B 85 request, and pushes an 8B 85 reading to see the
 * label, the average and the chart update.
 */
package com.cylatec.ctfitpro.app.fragments.bloodoxygen;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.text;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.zaltator.protocol.data.MeasureSPOInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Blood-oxygen detail: the watch's measurements on the line chart, then a manual measurement. */
@RunWith(RobolectricTestRunner.class)
public class BloodOxygenFragmentTest {
    private final AppHost host = new AppHost("C0:11:22:33:44:61", "Z37_4461", true);

    /**
     * JUnit runs this after the test even when an assertion fails.
     */
    @After
    public void stop() {
        WatchDays.disconnect(host);
    }

    @Test
    public void measureButtonShowsMeasuringUntilTheWatchSendsTheNewValue() {
        // Clears stored SpO2 rows, so the entry count of 2 below counts only the two primed
        // readings.
        LitePal.deleteAll(MeasureSPOInfo.class);
        // Set before the app starts and connects, so the read after connecting gets these records.
        // Each record is {daysAgo, hour, minute, value}: today 14:30 at 95, yesterday 08:05 at 97.
        host.watch.setRead(0x8B, 0x82, WatchDays.measurements(new int[]{0, 14, 30, 95}, new int[]{1, 8, 5, 97}));
        MainActivity main = host.startAsNewUser().get();
        host.connectWatch();
        View root = WatchDays.openDetail(main, 3, R.id.home_blood_oxygen_CustomView, BloodOxygenActivity.class).getWindow().getDecorView();
        // Polls because the sync finishes asynchronously; the current value is today's 95.
        AppHost.waitFor(() -> "95% SpO2".equals(text(root.findViewById(R.id.fragment_current_bloodOxygen))));
        assertEquals("95", value(root, R.id.fragment_bloodOxygen_highest));
        LineChart chart = root.findViewById(R.id.bloodOxygenFragment_lineChart);
        // The first data set is ordered oldest first: index 0 is yesterday's 97 and index 1 is
        // today's 95.
        LineDataSet line = (LineDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals(2, line.getEntryCount());
        assertEquals(97, line.getEntryForIndex(0).getY(), 0);
        assertEquals(95, line.getEntryForIndex(1).getY(), 0);

        View measure = root.findViewById(R.id.bloodOxygen_automatic_detection);
        measure.performClick();
        // The label changes on the click itself, before the watch answers.
        assertEquals(main.getString(R.string.detection_measuring), text(measure));
        // Masking with 0xFF compares the signed frame bytes as unsigned, so 0x85 matches.
        AppHost.waitFor(() -> host.watch.received.stream().anyMatch(f -> (f[0] & 0xFF) == 0x0B && (f[1] & 0xFF) == 0x85));
        AppHost.idle(300);
        // The label still reads measuring because the watch has sent nothing yet.
        assertEquals(main.getString(R.string.detection_measuring), text(measure));

        // A spot record dated today at 16:45 with the single value 98.
        host.watch.push(0x8B, 0x85, WatchDays.spot(16, 45, 98));
        AppHost.waitFor(() -> "98% SpO2".equals(text(root.findViewById(R.id.fragment_current_bloodOxygen))));
        assertEquals(main.getString(R.string.fragment_heart_rate_automatic_detection), text(measure));
        assertEquals("98", value(root, R.id.fragment_bloodOxygen_average));
        // Three entries: the two history readings plus the new one.
        assertEquals(3, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getEntryCount());
        assertTrue(measure.isClickable());
    }
}
