/*
 * Sets up the Bluetooth stack by hand rather than through AppHost. It grants permissions, enables
 * the shadow adapter, initialises BHDataManager and binds a Robolectric-built BHUartService. It
 * then tells the binder and data manager that the main activity was created and started. A
 * BluetoothScanner finds the advertising FakeWatch, the binder connects to it, and an observer
 * records each sync key as it fires. The test checks the device record, today's totals in the
 * observer and in SQLite, and that the watch clock, seeded two hours off, was brought back.
 */
package com.zaltator.protocol.core;

import static com.cylatec.ctfitpro.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.zaltator.protocol.watch.FakeWatch;

import org.litepal.LitePalApplication;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LitePalApplication.class)
public class WatchConnectionTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private static final String NAME = "Z37_4455";
    /**
     * The wait after connecting ends only once every one of these five keys has fired at least
     * once.
     */
    private static final List<String> SYNC_KEYS = Arrays.asList(BHDataManager.OBSERVABLE_VAR_DEVICETIME,
            BHDataManager.VAR_USER_INFO, BHDataManager.VAR_DEVICE_INFO, BHDataManager.VAR_TODAY_TOTAL,
            BHDataManager.VAR_TODAY_HEART_RATE);

    /**
     * Concurrent because observer callbacks fill it while the test thread polls it; each key keeps
     * its latest value.
     */
    private final Map<String, Object> fired = new ConcurrentHashMap<>();
    private final JKVObserver observer = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object newValue, String keyPath, String changeKind) {
            fired.put(keyPath, newValue);
        }
    };
    /**
     * Created in the test and stopped in tearDown.
     */
    private FakeWatch watch;

    @After
    public void tearDown() {
        watch.shutdown();
    }

    @Test
    public void scanConnectAndFirstSync() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric would otherwise deny these runtime permissions, and the adapter reports
        // enabled so scanning and connecting can start.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = new FakeWatch(ADDRESS, NAME);
        // 2 * 3600 = 7200 seconds ahead, far beyond the two seconds allowed at the end.
        watch.clockSkewSeconds = 2 * 3600;
        // The first and last values come back later as todaySteps 4321 and batteryvolume 88.
        watch.setTodayTotal(4321, 210, 305, 400, 72, 88);
        watch.setModel("Z37AB", "CT ", 7);
        // Not the first connection ever: the app reads the watch clock before deciding to write it.
        UserDefaults.put("isSyncTime", false, app);

        BHDataManager dataManager = BHDataManager.getInstance();
        dataManager.init(app);
        // Registering the service's onBind result makes the app's bindService receive this
        // instance's binder.
        BHUartService service = Robolectric.setupService(BHUartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BHUartService.class), service.onBind(new Intent()));
        BHUartBinder binder = BHUartBinder.getInstance();
        // The binder and data manager hear about the main activity before onMainActivityStart, the
        // order an activity's lifecycle gives.
        binder.onMainActivityCreated(app);
        dataManager.onMainActivityCreated();
        binder.onMainActivityStart(app);
        for (String key : SYNC_KEYS) {
            dataManager.addObserverForKey(observer, key);
        }
        // Waits until the data manager has a device record before scanning.
        waitFor(() -> dataManager.deviceInfoExtension != null);

        watch.advertise(-55);
        List<ExtendedBluetoothDevice> found = new ArrayList<>();
        // Each scan result is wrapped and collected; state changes are ignored.
        BluetoothScanner scanner = BluetoothScanner.create(new IBluetoothScannerDelegate() {
            @Override
            public void onScanStateChanged(BluetoothScanner sender, int state) {
            }

            @Override
            public void onScanResult(BluetoothScanner sender, ScanResult result) {
                found.add(new ExtendedBluetoothDevice(result));
            }
        });
        scanner.startScan();
        waitFor(() -> !found.isEmpty());
        scanner.stopScan();
        // Only this FakeWatch advertises here, so the first result is expected to be it.
        assertEquals(NAME, found.get(0).name);

        binder.connect(found.get(0).device);
        waitFor(() -> fired.keySet().containsAll(SYNC_KEYS));

        assertTrue(binder.isConnected());
        BHDeviceInfoExtension device = dataManager.deviceInfoExtension;
        assertEquals(ADDRESS, device.getMacAddress());
        assertEquals(NAME, device.getDeviceName());
        // dev_model holds raw bytes and is turned into a String for the comparison.
        assertEquals("Z37AB", new String(device.getDeviceInfo().dev_model));
        assertEquals(7, device.getDeviceVersion());
        BHTotalSportInfo total = (BHTotalSportInfo) fired.get(BHDataManager.VAR_TODAY_TOTAL);
        assertEquals(4321, total.todaySteps);
        assertEquals(88, total.batteryvolume);
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        // Today's total must also be written to the SQLite store under today's date key.
        assertNotNull(BHSQLiteOpenHelper.getInstance(app).readSportInfo(today, "SportTotal"));
        // The watch clock was two hours off, so the app wrote the phone's time.
        waitFor(() -> Math.abs(watch.clockSkewSeconds) <= 2);
    }
}
