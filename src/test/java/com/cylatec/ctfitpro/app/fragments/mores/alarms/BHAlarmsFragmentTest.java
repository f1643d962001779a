/*
 * Builds the watch's alarm payload with little-endian ByteBuffer helpers, serves it, runs the
 * edits through MoreTabUser and compares the saved payload byte for byte. The same helpers build
 * both the served block and the expected block, so the layout written by clock and schedule is
 * what the app must read and write back. The watch connects and finishes its first sync before the
 * More tab is opened.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TimePicker;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Alarms on the More tab: the watch's clocks and schedules (82 82) are listed; the user adds a clock,
 * edits a schedule, deletes a clock and saves; the watch receives the new list (02 82).
 */
@RunWith(RobolectricTestRunner.class)
public class BHAlarmsFragmentTest {

    /** 4 clocks of 22 bytes, then 2 schedules of 38 bytes. */
    private static ByteBuffer alarms() {
        // 164 = 4 × 22 + 2 × 38, and any slot not written stays all zero.
        return ByteBuffer.allocate(164).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void clock(ByteBuffer b, int set, int hour, int minute, int ring, String label) {
        // Writes the set byte, hour, minute and ring type, then the label zero-padded to 18 bytes:
        // 4 + 18 = 22.
        b.put((byte) set).put((byte) hour).put((byte) minute).put((byte) ring).put(text(label, 18));
    }

    private static void schedule(ByteBuffer b, int year, int month, int day, int hour, int minute, int ring, String label) {
        // The year is a little-endian short, followed by month, day, hour and minute. The month is
        // 1-based, as 3 shows as -03- on screen.
        b.putShort((short) year).put((byte) month).put((byte) day).put((byte) hour).put((byte) minute);
        // A fixed 1 and the ring type come next, then a 30-byte label: 2 + 4 + 2 + 30 = 38.
        b.put((byte) 1).put((byte) ring).put(text(label, 30));
    }

    private static byte[] text(String label, int size) {
        // Bytes past the label stay zero, and a label longer than size makes arraycopy throw, so
        // every label must fit its field.
        byte[] out = new byte[size];
        byte[] in = label.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }

    @Test
    public void watchAlarmsAreListedEditedAndSavedBack() {
        AppHost host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        ByteBuffer onWatch = alarms();
        clock(onWatch, 0xBE, 7, 30, 0x21, "Gym");
        clock(onWatch, 0x01, 22, 15, 0x12, "Sleep");
        // Skips the two empty clock slots after byte 44 to reach the first schedule at 88.
        onWatch.position(88);
        schedule(onWatch, 2027, 3, 14, 9, 5, 0x21, "Dentist");
        host.watch.setRead(0x82, 0x82, onWatch.array());
        MainActivity main = host.startAsNewUser().get();
        host.connectWatch();
        // Waits until the watch has received an 0x85 command and the binder reports no sync in
        // progress, so the first sync is over before Alarms is opened.
        MoreTabUser.awaitFirstSync(host);
        MoreTabUser user = new MoreTabUser(main);

        user.tapRow(main.getText(R.string.setting_more_alarm));
        // Opening Alarms reads the list from the watch, and the success toast marks the end of
        // that read.
        AppHost.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.settings_alarms_syncing_success)));
        AppHost.idle(100);
        assertTrue(user.shows("07:30") && user.shows("Gym") && user.shows("22:15") && user.shows("Sleep"));
        assertTrue(user.shows("2027-03-14 09:05") && user.shows("Dentist"));

        // The add rows' white titles show on the row's colour.
        UITableViewCell add = user.rowOf(main.getText(R.string.alarm_AddClockRemind));
        // The title's text colour must differ from the row's background colour.
        assertNotEquals(add.getTitleTextView().getCurrentTextColor(), ((ColorDrawable) add.getBackground()).getColor());

        // The add rows cannot be deleted: a long press on one asks nothing.
        Dialog shown = AppHost.latestDialog();
        user.longPressRow(main.getText(R.string.alarm_AddClockRemind));
        // The same dialog object is still on top, so the long press opened none.
        assertSame(shown, AppHost.latestDialog());

        // A new clock at the current hour and minute 45 (only the minute turned) on Mondays and
        // Fridays; its label is cut to 18 bytes.
        user.tapRow(main.getText(R.string.alarm_AddClockRemind));
        TimePicker time = UserTaps.find(user.screen(), TimePicker.class).get(0);
        time.setMinute(45);
        // Only the minute is set, so the hour the picker starts with is kept for the expected
        // bytes.
        int hour = time.getHour();
        String hourText = String.format(Locale.ROOT, "%02d:45", hour);
        user.tapRow(main.getText(R.string.alarm_Repeat));
        UserTaps.find(user.rowOf("Monday"), Switch.class).get(0).performClick();
        UserTaps.find(user.rowOf("Friday"), Switch.class).get(0).performClick();
        user.tapTitleLeft();
        assertTrue(user.shows("Mon Fri"));
        user.tapRow(main.getText(R.string.alarm_RemindLabel));
        EditText label = UserTaps.find(user.rowOf(main.getText(R.string.alarm_RemindLabel)), EditText.class).get(0);
        label.setText("Morning run in the park");
        // The field keeps 18 characters, which for this ASCII label is the 18-byte limit.
        assertEquals("Morning run in the", label.getText().toString());
        user.tapTitleRight();
        assertTrue(user.shows(hourText) && user.shows("Morning run in the"));

        // The schedule moves to 2027-04-20 18:30 and gets the next vibration type.
        user.tapRow("Dentist");
        user.tapRow(main.getText(R.string.settings_alarms_title_schedules));
        // DatePicker months are 0-based, so 3 is April, which is saved as month 4.
        UserTaps.find(user.screen(), DatePicker.class).get(0).updateDate(2027, 3, 20);
        TimePicker scheduleTime = UserTaps.find(user.screen(), TimePicker.class).get(0);
        scheduleTime.setHour(18);
        scheduleTime.setMinute(30);
        user.tapTitleLeft();
        user.tapRow(main.getText(R.string.vibration_type));
        user.tapRow(main.getText(R.string.vibration_type));
        NumberPicker type = UserTaps.find(user.screen(), NumberPicker.class).get(0);
        // An accessibility scroll-forward action turns the wheel one row, standing in for a swipe.
        type.getAccessibilityNodeProvider().performAction(android.view.View.NO_ID,
                AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        // The wheel turns one row over the next frames.
        for (int frame = 0; frame < 10; frame++) {
            AppHost.idle(50);
            type.computeScroll();
        }
        user.tapTitleLeft();
        // 0x41 is the type the wheel lands on, and the same byte is expected in the saved
        // schedule.
        assertTrue(user.shows(RingEditFragment.getRingVibrationTypeName(main, (byte) 0x41)));
        user.tapTitleLeft();
        assertTrue(user.shows("2027-04-20 18:30"));

        // Long press deletes the 22:15 clock once confirmed.
        user.longPressRow("Sleep");
        MoreTabUser.confirmDialog();
        assertTrue(!user.shows("Sleep"));

        user.tap(main.getString(R.string.btn_save));
        AppHost.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.settings_alarms_saving_success)));
        ByteBuffer saved = alarms();
        clock(saved, 0xBE, 7, 30, 0x21, "Gym");
        // With Sleep deleted, Gym stays first and the new clock fills slot two with 0xA2 for
        // Monday and Friday, ring type 0x21 and the cut label. Slots three and four stay zero.
        clock(saved, 0xA2, hour, 45, 0x21, "Morning run in the");
        saved.position(88);
        schedule(saved, 2027, 4, 20, 18, 30, 0x41, "Dentist");
        // lastWrite drops the 4-byte header, leaving the 164-byte payload to compare whole.
        assertArrayEquals(saved.array(), MoreTabUser.lastWrite(host, 0x02, 0x82));
    }
}
