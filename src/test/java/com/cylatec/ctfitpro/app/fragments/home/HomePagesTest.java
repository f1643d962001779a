/*
 * Drives Home's ViewPager pages for sleep (1), heart rate (2) and blood oxygen (3) with records
 * that the fake watch serves during the first sync. Each page's figures are read from its views
 * and from private fields of its CustomView through reflection. The start method builds a fresh
 * host for each test, and openPage starts the app as a new user, clears stored days, connects and
 * flips to the page. The stop method disconnects the binder and shuts the fake watch down.
 */
package com.cylatec.ctfitpro.app.fragments.home;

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
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.MeasureSPOInfo;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Home sleep, heart-rate and blood-oxygen pages with the watch's records for today. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    private AppHost host;
    private MainActivity main;
    private View root;

    @Before
    public void start() {
        host = new AppHost("C0:11:22:33:44:57", "Z37_4457", true);
        // Stored blood-oxygen measurements are cleared so the final count covers only the current
        // test's own.
        LitePal.deleteAll(MeasureSPOInfo.class);
    }

    @After
    public void stop() {
        BHUartBinder.getInstance().disconnect();
        // Lets main-looper work queued by the disconnect run before the fake watch is shut down.
        AppHost.idle(100);
        host.watch.shutdown();
    }

    /** Starts, connects, then shows Home page {@code page} right after the first sync. */
    private void openPage(int page) {
        main = host.startAsNewUser().get();
        root = main.getWindow().getDecorView();
        // Clearing stored days before connecting means the page shows only what this sync writes.
        BHSQLiteOpenHelper.getInstance(root.getContext()).deleteTable();
        host.connectWatch();
        ((ViewPager) root.findViewById(R.id.sportFragment_viewPager)).setCurrentItem(page);
        // Gives the newly selected page a second of looper time to load.
        AppHost.idle(1000);
    }

    @Test
    public void sleepPageShowsTotalDeepLightAndPeriod() {
        // Totals of 450 minutes, 150 deep and 270 light become 7.5h, 2.5h and 4.5h. The numbers
        // 23, 10, 6, 40 come back as the period 23:10-06:40.
        host.watch.setRead(0x84, 0x83, WatchDays.sleep(day(0), new int[]{23, 10, 6, 40}, 450, 150, 270, 30,
                new int[]{190, 300, 2}, new int[]{300, 450, 1}, new int[]{450, 640, 2}));
        openPage(1);
        AppHost.waitFor(() -> "7.5h".equals(value(root, R.id.home_sleep_CommunItem_total)));
        assertEquals("2.5h", value(root, R.id.home_sleep_CommunItem_deep));
        assertEquals("4.5h", value(root, R.id.home_sleep_CommunItem_light));
        CustomView ring = root.findViewById(R.id.home_sleep_CustomView);
        assertEquals("23:10-06:40", ReflectionHelpers.getField(ring, "sleepTimeQuantum"));
        assertEquals(7.5f, (float) ReflectionHelpers.getField(ring, "mSleepTotalTime"), 0.001f);
    }

    /** On yesterday the sleep page shows yesterday's night, and still does after a visit to Statistics. */
    @Test
    public void sleepPageKeepsItsDayAcrossATabSwitch() {
        host.watch.setRead(0x84, 0x83, WatchDays.sleep(day(0), new int[]{23, 10, 6, 40}, 450, 150, 270, 30));
        openPage(1);
        // Yesterday's night (480 minutes = 8.0h) goes straight into storage, since the watch
        // serves only today's record.
        WatchDays.store("SportSleep", WatchDays.sleep(day(1), new int[]{22, 0, 6, 0}, 480, 200, 280, 0));
        AppHost.waitFor(() -> "7.5h".equals(value(root, R.id.home_sleep_CommunItem_total)));
        View dateBar = root.findViewById(R.id.sleepFragment_dateBar);
        dateBar.findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        AppHost.waitFor(() -> "8.0h".equals(value(root, R.id.home_sleep_CommunItem_total)));

        // Tab 3 is Statistics and tab 2 brings Home back. The dateBar found before the switch is
        // clicked afterwards, so the page has to keep that view and its selected day.
        UserTaps.tab(main, 3);
        UserTaps.tab(main, 2);
        dateBar.findViewById(R.id.view_ui_selectdatebar_rightArrowImageView).performClick();
        AppHost.waitFor(() -> "7.5h".equals(value(root, R.id.home_sleep_CommunItem_total)));
        dateBar.findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        AppHost.waitFor(() -> "8.0h".equals(value(root, R.id.home_sleep_CommunItem_total)));
    }

    /** Samples every 10 minutes: average and highest over the non-zero ones, the last on the gauge. */
    @Test
    public void heartRatePageShowsLastAverageAndHighest() {
        // Uses the same four samples as the day detail: highest 92, average (58+92+80+66)/4 = 74.
        // The gauge shows 66, the sample at minute 900, which is the latest.
        host.watch.setRead(0x84, 0x85, WatchDays.heart(day(0), new int[]{60, 58}, new int[]{600, 92},
                new int[]{610, 80}, new int[]{900, 66}));
        openPage(2);
        AppHost.waitFor(() -> "92".equals(value(root, R.id.home_heart_rate_CommunItem_highest)));
        assertEquals("74", value(root, R.id.home_heart_rate_CommunItem_average));
        CustomView gauge = root.findViewById(R.id.home_heart_rate_CustomView);
        assertEquals(66, (int) ReflectionHelpers.getField(gauge, "currNum"));
    }

    /** The watch lists the newest measurement first; the page shows it and when it was taken. */
    @Test
    public void bloodOxygenPageShowsTheLatestMeasurement() {
        ReceiveSettingData ymd = new ReceiveSettingData();
        // Resets the stored date format to its default so the time reads year-month-day, as
        // checked below.
        ymd.setToDefault("dateFormat");
        ymd.updateAll();
        // The first entry is the newest, at 14:30 with 95, and the second carries 97.
        host.watch.setRead(0x8B, 0x82, WatchDays.measurements(new int[]{0, 14, 30, 95}, new int[]{0, 8, 5, 97}));
        openPage(3);
        // The page reads the watch's measurements when the user comes back to the tab.
        UserTaps.tab(main, 3);
        UserTaps.tab(main, 2);
        // No blood-pressure page in this flavour: blood oxygen is the fourth and last page.
        assertEquals(4, ((ViewPager) root.findViewById(R.id.sportFragment_viewPager)).getAdapter().getCount());
        // All three figures read 95 although a 97 reading is also sent, so they follow the latest
        // measurement.
        AppHost.waitFor(() -> "95".equals(value(root, R.id.oxygen_highest)));
        assertEquals("95", value(root, R.id.oxygen_lowest));
        assertEquals("95", value(root, R.id.oxygen_average));
        Calendar today = day(0);
        // The expected date is built from today's calendar, with Calendar's 0-based month made
        // 1-based.
        assertEquals(String.format("%d-%02d-%02d 14:30", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)), text(root.findViewById(R.id.lately_spo2_crate_time)));
        assertEquals(95, (int) ReflectionHelpers.getField(root.findViewById(R.id.home_blood_oxygen_CustomView), "currNum"));
        // Both measurements end up stored, which is why start empties this table.
        assertEquals(2, LitePal.order("id asc").find(MeasureSPOInfo.class).size());
    }
}
