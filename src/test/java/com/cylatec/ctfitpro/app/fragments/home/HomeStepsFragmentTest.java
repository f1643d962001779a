/*
 * Tests the Home steps page against the fake watch's totals for today, days written straight into
 * storage, and the goal picker. Before each test, start sets a 10000-step goal and resets the unit
 * setting to its default. The open method starts the app as a new user, clears stored days and
 * keeps the decor view, and each test connects only after its data is queued or stored. Distances
 * arrive in tens of metres, so the raw figure becomes kilometres or miles depending on the locale.
 */
package com.cylatec.ctfitpro.app.fragments.home;

import static com.cylatec.ctfitpro.app.fragments.WatchDays.day;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.text;
import static com.cylatec.ctfitpro.app.fragments.WatchDays.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.cylatec.ctfitpro.app.widgets.DateBar;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

/** Home steps page: the watch's totals for today, stored days through the date bar, the goal picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeStepsFragmentTest {
    private AppHost host;
    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> activity;
    private View root;

    @Before
    public void start() {
        host = new AppHost("C0:11:22:33:44:56", "Z37_4456", true);
        ReceiveSettingData metric = new ReceiveSettingData();
        metric.goalSteps = 10000;
        // With metricSystem back at its default, the locale picks the units: en-GB shows km and
        // the default test locale shows mi.
        metric.setToDefault("metricSystem");
        metric.updateAll();
    }

    @After
    public void stop() {
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    private void open() {
        activity = host.startAsNewUser();
        MainActivity main = activity.get();
        BHSQLiteOpenHelper.getInstance(main).deleteTable();
        root = main.getWindow().getDecorView();
    }

    private View dateBar(int id) {
        // Searches only inside the steps page's date bar, because other pages' date bars use the
        // same arrow ids.
        return root.findViewById(R.id.stepsFragment_dateBar).findViewById(id);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void todayShowsTheSyncedStepsAgainstTheGoal() {
        // Steps 6543, calories 321 and distance 456 tens of metres = 4.56 km. The last three
        // arguments are not checked here.
        host.watch.setTodayTotal(6543, 321, 456, 0, 72, 80);
        open();
        host.connectWatch();
        AppHost.waitFor(() -> "6543".equals(value(root, R.id.home_steps_CommunItem_steps)));
        assertEquals("321", value(root, R.id.home_steps_CommunItem_calorie));
        assertEquals("4.56", value(root, R.id.home_steps_CommunItem_distance));
        assertEquals("km", text(root.findViewById(R.id.home_steps_CommunItem_distance).findViewById(R.id.InfoItem_textView_title)));
        CustomView ring = root.findViewById(R.id.home_steps_CustomView);
        // The ring holds the raw step count, and its target is the 10000 goal set in start.
        assertEquals(6543, (int) ReflectionHelpers.getField(ring, "mTotalRatio"));
        assertEquals(10000, (int) ReflectionHelpers.getField(ring, "targetSteps"));
    }

    /** A US user gets imperial units on the first sync; past days come from storage, empty days as zeros. */
    @Test
    public void otherDaysComeFromStorageInMiles() {
        // A distance of 10 tens of metres = 0.1 km ≈ 0.062 mi, shown as 0.06.
        host.watch.setTodayTotal(100, 5, 10, 0, 0, 80);
        open();
        // Stored before connecting; 1000 tens of metres = 10 km ≈ 6.21 mi.
        WatchDays.store("SportTotal", WatchDays.total(day(1), 8000, 400, 1000));
        host.connectWatch();
        AppHost.waitFor(() -> "100".equals(value(root, R.id.home_steps_CommunItem_steps)));
        assertEquals("mi", text(root.findViewById(R.id.home_steps_CommunItem_distance).findViewById(R.id.InfoItem_textView_title)));
        assertEquals("0.06", value(root, R.id.home_steps_CommunItem_distance));
        // Leaving the app and coming back shows the same distance.
        activity.pause().resume();
        assertEquals("0.06", value(root, R.id.home_steps_CommunItem_distance));

        dateBar(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        AppHost.waitFor(() -> "8000".equals(value(root, R.id.home_steps_CommunItem_steps)));
        assertEquals("400", value(root, R.id.home_steps_CommunItem_calorie));
        assertEquals("6.21", value(root, R.id.home_steps_CommunItem_distance));

        dateBar(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        // Two days back there is no record, so every figure falls to zero.
        AppHost.waitFor(() -> "0".equals(value(root, R.id.home_steps_CommunItem_steps)));
        assertEquals("0.00", value(root, R.id.home_steps_CommunItem_distance));

        // Stepping forward reloads yesterday from storage.
        dateBar(R.id.view_ui_selectdatebar_rightArrowImageView).performClick();
        AppHost.waitFor(() -> "8000".equals(value(root, R.id.home_steps_CommunItem_steps)));

        // The date picker reaches 2018-01-01 and no earlier.
        dateBar(R.id.view_ui_selectdatebar_dateTextView).performClick();
        // The dialog opened by the date text is the newest one, read back to check its minimum
        // date.
        DatePickerDialog picker = (DatePickerDialog) AppHost.latestDialog();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals("2018-01-01", BHSQLiteOpenHelper.formatDateStr(min.getTimeInMillis()));
        picker.updateDate(2018, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "0".equals(value(root, R.id.home_steps_CommunItem_steps)));
        // At the minimum date the left arrow is hidden, and a click on it leaves the selected day
        // unchanged.
        assertEquals(View.INVISIBLE, dateBar(R.id.view_ui_selectdatebar_leftArrowImageView).getVisibility());
        dateBar(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        assertEquals("2018-01-01", BHSQLiteOpenHelper.formatDateStr(
                ((DateBar) root.findViewById(R.id.stepsFragment_dateBar)).getSelectedDay()));
    }

    @Test
    public void pickedGoalIsStoredAndWrittenToTheWatch() {
        open();
        host.connectWatch();
        root.findViewById(R.id.target_steps_button).performClick();
        NumberPicker wheel = UserTaps.find(UserTaps.dialogView(), NumberPicker.class).get(0);
        // The wheel lists 3000 to 30000 and starts on the current 10000 goal.
        assertEquals("3000", wheel.getDisplayedValues()[0]);
        assertEquals("30000", wheel.getDisplayedValues()[wheel.getMaxValue()]);
        assertEquals("10000", wheel.getDisplayedValues()[wheel.getValue()]);
        // Index 18 gives 12000, which fits a step of 500 from 3000 (3000 + 18 × 500).
        UserTaps.pick(18);

        // The choice is stored in settings, applied to the ring and sent to the watch in its 0x07
        // user block.
        assertEquals(12000, LitePal.findFirst(ReceiveSettingData.class).goalSteps);
        CustomView ring = root.findViewById(R.id.home_steps_CustomView);
        assertEquals(12000, (int) ReflectionHelpers.getField(ring, "targetSteps"));
        // The write to the watch is asynchronous, so the test waits until the block arrives before
        // checking its bytes.
        AppHost.waitFor(() -> UserTaps.userBlock(host.watch, 0x07) != null);
        // 12000 = 0x2EE0, little-endian after the two reminder switches
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x2E}, Arrays.copyOfRange(UserTaps.userBlock(host.watch, 0x07), 4, 6));

        // Yesterday and back: the ring keeps the new goal.
        dateBar(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
        dateBar(R.id.view_ui_selectdatebar_rightArrowImageView).performClick();
        // Gives both day changes time to reload before the goal is read back.
        AppHost.idle(500);
        assertEquals(12000, (int) ReflectionHelpers.getField(ring, "targetSteps"));
    }
}
