/*
 * Connects a FakeWatch through AppHost and checks the frames BHDataManager writes to it and the
 * notifications it posts. One observer records every posted notification name. tearDown
 * unregisters it from all four notification kinds, since the data manager is a singleton shared
 * across tests. The settings test edits the stored ReceiveSettingData row and compares each
 * written block byte for byte through assertWrites. The alarms test seeds the watch's alarm reply,
 * then reads, edits and saves. The last test unbinds the watch and wipes the user's store.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app writes to the watch through BHDataManager: settings blocks, alarms, and the
 * unbinding and wiping of the user's data.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchWritesTest {
    /**
     * Copy-on-write because notifications can arrive on another thread while the test polls
     * contains.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private final JKVObserver observer = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String name, Object value) {
            posted.add(name);
        }
    };
    private final BHDataManager dataManager = BHDataManager.getInstance();
    private AppHost host;

    /**
     * Starts the app but leaves connecting to the caller, so each test can prepare defaults or
     * watch replies before host.connectWatch.
     */
    private FakeWatch connect(String address, String name) {
        host = new AppHost(address, name, true);
        host.startAsNewUser();
        return host.watch;
    }

    @After
    public void tearDown() {
        // Unregisters from every kind used in the class, whichever ones the finished test
        // registered.
        dataManager.unregisterNotificationForSavingUserInfo(observer);
        dataManager.unregisterNotificationForReadingAlarms(observer);
        dataManager.unregisterNotificationForSavingAlarms(observer);
        dataManager.unregisterNotificationForRemovingDevice(observer);
        host.watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }

    @Test
    public void settingsGoToTheWatchAsBlocks() {
        FakeWatch watch = connect("C0:11:22:33:44:63", "Z37_4463");
        // Edited while the watch was away: the whole record is written at the next settings read.
        UserDefaults.setUpdateSetting(host.app, true);
        host.connectWatch();
        AppHost.waitFor(() -> watch.lastFrame(0x03, 0x81) != null);
        // A 4-byte frame header plus the 73-byte settings record.
        assertEquals(4 + 73, watch.lastFrame(0x03, 0x81).length);
        // The pending-edit flag is cleared once the record has been sent.
        assertFalse(UserDefaults.isUpdateSetting(host.app));

        // The stored row is edited directly; updateAll writes the changes to every
        // ReceiveSettingData row.
        ReceiveSettingData row = LitePal.findFirst(ReceiveSettingData.class);
        row.sedentarySwitch = 1;
        row.sedentaryStartHour = 10;
        row.sedentaryEndHour = 17;
        row.sedentaryFrequency = 45;
        row.timeFormat = 1;
        row.dateFormat = 1;
        row.metricSystem = 1;
        row.TUnit = 1;
        row.userAge = 33;
        row.updateAll();
        // Block layout is type, length, data: type 0x08, 4 bytes, then switch 1, hours 10 to 17
        // and frequency 45 from the edited row.
        assertWrites(watch, dataManager::writeUserSedentarinessInfo, 0x08, 4, 1, 10, 17, 45);
        // Type 0x05 with two bytes, both format values set to 1 above.
        assertWrites(watch, dataManager::writeUserFormatInfo, 0x05, 2, 1, 1);
        assertWrites(watch, dataManager::writeUserUnitInfo, 0x04, 2, 1, 1);

        dataManager.registerNotificationForSavingUserInfo(observer);
        // A return of 0 means the save was started; success comes later as a notification.
        assertEquals(0, dataManager.saveUserInfo(new BHUserInfo()));
        AppHost.waitFor(() -> posted.contains(BHDataManager.NOTIFICATION_SAVING_USERINFO_SUCCESS));
        byte[] frame = watch.lastFrame(0x03, 0x81);
        assertEquals(4 + 73, frame.length);
        // Offset 4 skips the header, and index 3 follows type, length and gender. The age 33 comes
        // from the edited row even though an empty BHUserInfo was passed.
        assertEquals(33, frame[4 + 3]);   // block 01: type, length, gender, age
    }

    @Test
    public void alarmsAreReadAndSaved() {
        FakeWatch watch = connect("C0:11:22:33:44:64", "Z37_4464");
        // A 164-byte alarm table with only its first four bytes set and the rest zero. Byte 2
        // holds the minute, 30.
        ByteBuffer alarms = ByteBuffer.allocate(164);
        alarms.put((byte) 0xBE).put((byte) 7).put((byte) 30).put((byte) 0x21);
        // Seeds the watch's reply to the alarm read before the connect.
        watch.setRead(0x82, 0x82, alarms.array());
        host.connectWatch();
        // Waits for the first sync to end so the alarm reply is not taken for a sync reply.
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        dataManager.registerNotificationForReadingAlarms(observer);
        dataManager.registerNotificationForSavingAlarms(observer);

        assertEquals(0, dataManager.readAlarmsData());
        AppHost.waitFor(() -> posted.contains(BHDataManager.NOTIFICATION_READING_ALARMS_SUCCESS));
        // The read result is checked as restored from preferences, not as returned by the call.
        BHAlarmsInfo read = BHAlarmsInfo.resumeFromPreference(host.app);
        assertEquals(30, read.alarmClocksArray.get(0).alarmMinute);

        read.alarmClocksArray.get(0).alarmMinute = 45;
        assertEquals(0, dataManager.saveAlarmsData(read));
        AppHost.waitFor(() -> posted.contains(BHDataManager.NOTIFICATION_SAVING_ALARMS_SUCCESS));
        assertEquals(4 + 164, watch.lastFrame(0x02, 0x82).length);
        // The save frame is the header plus the 164-byte table; payload byte 2 is the edited
        // minute, 45.
        assertEquals(45, watch.lastFrame(0x02, 0x82)[4 + 2]);
        assertEquals(45, BHAlarmsInfo.resumeFromPreference(host.app).alarmClocksArray.get(0).alarmMinute);
    }

    @Test
    public void unbindForgetsTheWatchAndWipeClearsTheStore() {
        connect("C0:11:22:33:44:65", "Z37_4465");
        host.connectWatch();
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(host.app);
        // Waits until today's total is stored so the wipe below has a row to remove.
        AppHost.waitFor(() -> db.readSportInfo(today, "SportTotal") != null);
        dataManager.registerNotificationForRemovingDevice(observer);

        dataManager.removeDevice();
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isConnected());
        assertTrue(posted.contains(BHDataManager.NOTIFICATION_REMOVING_DEVICE_SUCCESS));
        // Both the in-memory record and a freshly loaded one lose the address.
        assertNull(dataManager.deviceInfoExtension.getMacAddress());
        assertNull(BHDeviceInfoExtension.newInstance(host.app).getMacAddress());

        // No wait follows, so the checks expect the wipe to be done when the call returns.
        dataManager.deleteAllUserData();
        assertNull(db.readSportInfo(today, "SportTotal"));
        assertNull(LitePal.findFirst(ReceiveSettingData.class));
    }

    /**
     * Clears the received frames so lastFrame can only be the one this write sends. It runs the
     * write and compares the payload after the 4-byte header against the expected block, each int
     * narrowed to a byte.
     */
    private void assertWrites(FakeWatch watch, Runnable write, int... block) {
        watch.received.clear();
        write.run();
        AppHost.waitFor(() -> watch.lastFrame(0x03, 0x81) != null);
        byte[] frame = watch.lastFrame(0x03, 0x81);
        byte[] expected = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            expected[i] = (byte) block[i];
        }
        assertArrayEquals(expected, Arrays.copyOfRange(frame, 4, frame.length));
    }
}
