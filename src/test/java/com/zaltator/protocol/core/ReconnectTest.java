package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Getting the stored watch back after the link dropped, and the midnight date change.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    private AppHost host;

    private FakeWatch connected(String address, String name) {
        host = new AppHost(address, name, true);
        host.startAsNewUser();
        host.connectWatch();
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        return host.watch;
    }

    @After
    public void tearDown() {
        host.watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }

    @Test
    public void minuteTimerReconnectsAfterTheLinkDropped() {
        FakeWatch watch = connected("C0:11:22:33:44:68", "Z37_4468");
        watch.dropLink();
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isConnected());
        watch.received.clear();

        // The reconnect loop first runs two minutes after the main screen was created.
        AppHost.idle(120_000);
        AppHost.waitFor(() -> BHUartBinder.getInstance().isConnected() && watch.lastFrame(0x84, 0x81) != null);
    }

    @Test
    public void rebindingTheServiceScansForTheStoredWatch() {
        FakeWatch watch = connected("C0:11:22:33:44:69", "Z37_4469");
        watch.dropLink();
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isConnected());
        watch.advertise(-50);

        // After a phone restart the stored watch is looked for by a scan first. GATT error 133
        // makes the app bind the service anew; onServiceConnected checks the link.
        BootHelper.setNeedsReScanning(host.app, true);
        host.app.sendBroadcast(new Intent(BHDataManager.ACTION_BLE_133_SERVICE));
        AppHost.waitFor(() -> BHUartBinder.getInstance().isConnected());
        assertFalse(BootHelper.isNeedsReScanning(host.app));
        assertEquals("C0:11:22:33:44:69", BHDataManager.getInstance().deviceInfoExtension.getMacAddress());
    }

    @Test
    public void midnightRebuildsTodayFromTheStore() {
        FakeWatch watch = connected("C0:11:22:33:44:70", "Z37_4470");
        BHDataManager dataManager = BHDataManager.getInstance();
        watch.setTodayTotal(1357, 0, 0, 0, 70, 90);
        dataManager.readSportData();
        AppHost.waitFor(() -> dataManager.todayTotalInfo != null && dataManager.todayTotalInfo.todaySteps == 1357);
        BHTotalSportInfo before = dataManager.todayTotalInfo;
        dataManager.todayExerciseInfo = new BHExerciseInfo();

        host.app.sendBroadcast(new Intent(BHAlarmTaskManager.ACTION_ALARM_DATE_CHANGED));
        AppHost.idle(100);
        assertNotSame(before, dataManager.todayTotalInfo);
        assertEquals(1357, dataManager.todayTotalInfo.todaySteps);
        // Nothing stored for the day: the cache stays empty until the watch sends it.
        assertNull(dataManager.todayExerciseInfo);
    }
}
