/*
 * Covers the More tab's reminder, unit and format screens under an en-GB locale. Each test opens a
 * row's screen with open, changes switches or wheel picks, and taps Save. It then reads the single
 * stored ReceiveSettingData row and waits until the watch has received the matching user block,
 * or, when offline, checks that an update flag is set and then consumed on the next connection.
 * The fields host, main and more are set by openMoreTab and used by every helper.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.find;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.pick;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.rows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.shows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tab;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tap;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tapRow;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.top;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.userBlock;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.wheels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.uitableview.UITableView;

/** The More tab's reminder, unit and format settings: stored, and written to the watch or flagged. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class MoreSettingsTest {
    private AppHost host;
    private MainActivity main;
    private UITableView more;

    private void openMoreTab(boolean connected) {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        main = host.startAsNewUser().get();
        if (connected) {
            host.connectWatch();
            // Waits until the binder stops syncing after the connection, so screens open on an
            // idle link.
            AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        }
        // more is the More tab's own table, which open and the row checks after onBackPressed go
        // through.
        more = find(tab(main, 4).getView(), UITableView.class).get(0);
    }

    @After
    public void tearDown() {
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    private String text(int id) {
        return main.getString(id);
    }

    private static ReceiveSettingData stored() {
        // Re-read after each save so that the assertions see the values just written to the
        // database.
        return LitePal.findFirst(ReceiveSettingData.class);
    }

    /** Opens the More row's screen and returns its (first) table. */
    private UITableView open(int row) {
        tapRow(more, text(row));
        // The tapped row pushes a new screen, and its first UITableView is returned.
        return find(top(main).getView(), UITableView.class).get(0);
    }

    private void save() {
        // The Save button sits in the top screen's navigation bar, not in its table.
        tap(top(main).getNavigationBar(), text(R.string.btn_save));
    }

    private void watchGets(int block, Predicate<byte[]> values) {
        // userBlock stays null until the watch has received that block, so the null check comes
        // first. The predicate then checks the latest bytes.
        AppHost.waitFor(() -> userBlock(host.watch, block) != null && values.test(userBlock(host.watch, block)));
    }

    private static void toggle(View row) {
        // A click, rather than setChecked, so the row's listener runs as it would on a real tap.
        find(row, Switch.class).get(0).performClick();
    }

    @Test
    public void messagePushAccessAppSwitchesAndHours() {
        // Installs a package labelled Chat so that the push screen has an app to list.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "org.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        openMoreTab(true);
        UITableView table = open(R.string.setting_more_message_push);
        ASFragment screen = top(main);
        assertTrue(screen instanceof MessageInfoFragment);

        // Notification access: not allowed until the user turns it on in the system screen.
        assertTrue(shows(table, text(R.string.settings_state_unauthorized)));
        tapRow(table, text(R.string.settings_permission_access_notification));
        IntentForResult access = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.intent.getAction());
        // Writing the app's listener component into this secure setting is what the screen later
        // reads as granted access. The activity result below makes it check again.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/app.ralnovan.ancs.AncsService");
        shadowOf(main).receiveResult(access.intent, Activity.RESULT_OK, null);
        AppHost.idle(100);
        assertTrue(shows(rows(table).get(0), text(R.string.settings_state_authorized)));

        // The installed app is listed, switched on; the user switches it off.
        ListView apps = screen.getView().findViewById(R.id.listview_personal);
        AppHost.waitFor(() -> apps.getAdapter().getCount() > 0);
        int at = 0;
        // Scans the adapter until it finds the Chat entry, and runs past the end if Chat is not
        // listed.
        while (!((NoticePersonalInfo) apps.getAdapter().getItem(at)).name.equals("Chat")) {
            at++;
        }
        View appRow = apps.getAdapter().getView(at, null, apps);
        assertTrue(find(appRow, Switch.class).get(0).isChecked());
        toggle(appRow);
        // Switching the row off stores state 0 for Chat at once, without a Save.
        assertEquals(0, LitePal.where("name = ?", "Chat").find(NoticePersonalInfo.class).get(0).state);
        assertFalse(find(apps.getAdapter().getView(at, null, apps), Switch.class).get(0).isChecked());

        // Hours 08:00 to 20:59, saved and written to the watch (block 02).
        tapRow(table, text(R.string.all_StartTime));
        // The start-time wheels open at hour index 6 and minute 0.
        assertArrayEquals(new int[]{6, 0}, wheels());
        pick(8);
        tapRow(table, text(R.string.all_EndTime));
        pick(20);
        // The end time is shown with minute 59, so picking hour 20 reads 20:59.
        assertTrue(shows(table, "08:00") && shows(table, "20:59"));
        save();
        assertEquals(8, stored().messageRemindStartHour);
        assertEquals(20, stored().messageRemindEndHour);
        // Block 02 carries the switch in byte 2, then the start hour 8 and the end hour 20.
        watchGets(0x02, b -> b[2] == 1 && b[3] == 8 && b[4] == 20);
    }

    @Test
    public void callAndSedentaryRemindersReachTheWatch() {
        openMoreTab(true);
        UITableView table = open(R.string.setting_more_call_remind);
        // A start after the end shows the end hour; an end before the start shows the start hour.
        tapRow(table, text(R.string.all_StartTime));
        assertArrayEquals(new int[]{6, 0}, wheels());
        pick(23);
        // The stored end hour is 21, so picking 23 for the start is shown as 21:00.
        assertTrue(shows(table, "21:00"));
        tapRow(table, text(R.string.all_StartTime));
        pick(8);
        tapRow(table, text(R.string.all_EndTime));
        pick(7);
        // An end of 7 before the start of 8 is shown as 08:59, and the watch later gets 8 for both
        // hours.
        assertTrue(shows(table, "08:00") && shows(table, "08:59"));
        // The first row's switch turns the call reminder off, which is why 0 is stored and byte 2
        // is 0.
        toggle(rows(table).get(0));
        save();
        assertEquals(0, stored().callRemindSwitch);
        assertEquals(8, stored().callRemindStartHour);
        watchGets(0x03, b -> b[2] == 0 && b[3] == 8 && b[4] == 8);
        main.onBackPressed();
        AppHost.idle(300);
        // Back on the More table, the fourth row now shows the off label for the call reminder.
        assertTrue(shows(rows(more).get(3), text(R.string.topic_camera_flashlight_off)));

        // Sedentary: the interval wheel (0.5, 1, 2, 3, 4 h) opens at the stored 60 minutes.
        table = open(R.string.settings_sports_sedentary_alarm);
        tapRow(table, text(R.string.settings_interval_time));
        // Index 1 of the interval wheel is 1 h, which matches the stored 60 minutes.
        assertEquals(1, wheels()[0]);
        pick(2);
        save();
        // Index 2 is 2 h, which is stored as 120 minutes.
        assertEquals(120, stored().sedentaryFrequency);
        watchGets(0x08, b -> (b[5] & 0xFF) == 120);
    }

    @Test
    public void remindersSavedOfflineAreFlaggedForTheNextConnection() {
        openMoreTab(false);
        // The flag is cleared first, so the assertion after the loop proves that the offline saves
        // set it.
        UserDefaults.setUpdateSetting(main, false);
        for (int row : new int[]{R.string.setting_more_heartrate_monitor, R.string.settings_device_raise_to_wake,
                R.string.setting_more_mark_remind}) {
            UITableView table = open(row);
            // Each screen's first switch is turned off and saved while no watch is connected.
            toggle(rows(table).get(0));
            save();
            main.onBackPressed();
            AppHost.idle(300);
        }
        ReceiveSettingData saved = stored();
        assertEquals(0, saved.heartDetectionSwitch);
        assertEquals(0, saved.raiseWakeSwitch);
        assertEquals(0, saved.stepsWarn);
        assertTrue(UserDefaults.isUpdateSetting(main));
        assertTrue(ShadowToast.showedToast(text(R.string.device_msg_no_connection)));

        // On the next connection the whole user info goes out and the flag is cleared.
        host.connectWatch();
        AppHost.waitFor(() -> !UserDefaults.isUpdateSetting(main));
        // The user-info write in block 0x01 must hold first data bytes of 0 in sub-blocks 0x06,
        // 0x0B and 0x07, matching the three switches turned off.
        watchGets(0x01, b -> block(b, 0x06)[0] == 0 && block(b, 0x0B)[0] == 0 && block(b, 0x07)[0] == 0);
    }

    /** The data of block {@code type} in a user-info write of [type][length][data] blocks. */
    private static byte[] block(byte[] blocks, int type) {
        // Each block takes 2 + length bytes. For example, with {0x06,1,0, 0x0B,1,0}, a search for
        // 0x0B checks at = 0 and then at = 3, and returns {0}. The loop test keeps the length byte
        // inside the array.
        for (int at = 0; at + 1 < blocks.length; at += 2 + blocks[at + 1]) {
            if (blocks[at] == type) {
                return Arrays.copyOfRange(blocks, at + 2, at + 2 + blocks[at + 1]);
            }
        }
        // A missing block yields {-1}, so checks such as [0] == 0 fail and waitFor keeps waiting
        // instead of throwing.
        return new byte[]{-1};
    }

    @Test
    public void sportHeartRateLimitsReachTheWatch() {
        openMoreTab(true);
        UITableView table = open(R.string.setting_more_sport_heartrate_remind);
        toggle(rows(table).get(0));
        // The low list runs from 40 in steps of 5 and opens at the stored 90.
        tapRow(table, text(R.string.heartrate_lowest));
        // The stored 90 sits at index (90 - 40) / 5 = 10, and 80 is picked at index 8.
        assertEquals((90 - 40) / 5, wheels()[0]);
        pick((80 - 40) / 5);
        save();
        assertEquals(1, stored().sportHeartHighSwitch);
        assertEquals(80, stored().sportHeartLow);
        // Byte 3 holds the high limit 130, which as a signed byte is -126, so it is masked before
        // the compare. Byte 4 holds the low limit 80.
        watchGets(0x0C, b -> b[2] == 1 && (b[3] & 0xFF) == 130 && b[4] == 80);
    }

    @Test
    public void unitsAndFormatsReachTheWatch() {
        openMoreTab(true);
        open(R.string.setting_more_unit);
        tap(top(main).getView(), text(R.string.more_unit_type_Imperial));
        tap(top(main).getView(), text(R.string.more_temperature_unit_fahrenheit));
        save();
        // Imperial and Fahrenheit are each stored as 1, and block 04 carries them in bytes 2 and
        // 3.
        assertEquals(1, stored().metricSystem);
        assertEquals(1, stored().TUnit);
        watchGets(0x04, b -> b[2] == 1 && b[3] == 1);
        main.onBackPressed();
        AppHost.idle(300);

        open(R.string.setting_more_date_time_format);
        tap(top(main).getView(), text(R.string.twelve_hours_make));
        tap(top(main).getView(), text(R.string.format_day_dmy_long));
        save();
        // Twelve-hour time and the day-month-year long format are each stored as 1, and block 05
        // carries them in bytes 2 and 3.
        assertEquals(1, stored().timeFormat);
        assertEquals(1, stored().dateFormat);
        watchGets(0x05, b -> b[2] == 1 && b[3] == 1);
    }
}
