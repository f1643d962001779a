/*
 * Runs a firmware upgrade in three steps that the caller calls in order. attemptOpenDfuMode asks
 * the connected watch to reboot into its bootloader, searchDfuTarget scans for a device
 * advertising the bootloader name, and onUpload hands that device's address and the zip to
 * DfuService. mDfuTarg links the search to the upload, and setDfuTarg can fill it instead of a
 * scan. Progress of the first two steps reaches the delegate as OPEN_DFU_ and SCANNER_ codes,
 * always posted to the main looper.
 */
package com.zaltator.protocol.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHCommandManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHControlDeviceInfo;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Firmware upgrade of one watch: reboot it into its DFU bootloader, find the bootloader by its
 * advertised name and upload the firmware zip with the Nordic DFU service.
 */
public class DfuManager {
    public static final int OPEN_DFU_OPENING = 0;
    public static final int OPEN_DFU_OPENED = 1;
    public static final int OPEN_DFU_FAILED = 4;
    public static final int OPEN_DFU_NOT_CONNECTED = 5;
    public static final int OPEN_DFU_SYNCING = 6;

    public static final int SCANNER_SEARCHING = 0;
    public static final int SCANNER_STOPPED = 1;
    public static final int SCANNER_TARGET_FOUND = 2;
    public static final int SCANNER_TARGET_NOT_FOUND = 3;

    /**
     * Passed to startScan on every search; when the scan ends without a match, the not-found
     * states are reported.
     */
    private static final long SCAN_TIMEOUT = 15 * 1000;
    /** Special command bit that reboots the watch into its bootloader. */
    private static final int SPECIAL_CMD_DFU = 0;

    /**
     * Only devices advertising this name are reported by the scanner. It is also the DFU device
     * name when mModelName is empty.
     */
    private final String mDfuTargetName;
    private final IDfuManagerDelegate mDelegate;
    /** "DFU_" + model of a watch still running its app; empty when it is already in DFU mode. */
    private final String mModelName;
    /**
     * Every delegate call is posted through this main-looper handler, so calls arrive in the order
     * they were reported.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Bootloader from the last search or from setDfuTarg; while it is null, onUpload refuses to
     * start.
     */
    private BluetoothDevice mDfuTarg;
    /**
     * Scanner of the current search only; callbacks from an older scanner fail the comparison with
     * this field and are ignored.
     */
    private BluetoothScanner mScanner;

    public static DfuManager create(String dfuTargetName, IDfuManagerDelegate delegate, String modelName) {
        return new DfuManager(dfuTargetName, delegate, modelName);
    }

    private DfuManager(String dfuTargetName, IDfuManagerDelegate delegate, String modelName) {
        mDfuTargetName = dfuTargetName;
        mDelegate = delegate;
        mModelName = modelName;
    }

    /**
     * The bootloader was already found elsewhere: reported as found straight away.
     */
    public void setDfuTarg(BluetoothDevice device) {
        mDfuTarg = device;
        reportScanner(SCANNER_TARGET_FOUND);
    }

    public void attemptOpenDfuMode() {
        // An empty model means the watch is already in its bootloader, so no reboot command is
        // sent.
        if (TextUtils.isEmpty(mModelName)) {
            reportOpen(OPEN_DFU_OPENED);
            return;
        }
        reportOpen(OPEN_DFU_OPENING);
        byte[] data = new BHControlDeviceInfo().getDataBytes(SPECIAL_CMD_DFU);
        // The answer arrives later through this callback, where arg3 of 0 means the watch accepted
        // the reboot.
        int result = BHUartBinder.getInstance().readFirmwareUpgrade(data, message ->
                reportOpen(message.arg3 == 0 ? OPEN_DFU_OPENED : OPEN_DFU_FAILED));
        // The immediate result reports only failures to send the command; on success the state
        // stays OPENING until the callback fires.
        if (result == BHCommandManager.REQUESTRESULT_FAIL_NOTCONNECTED) {
            reportOpen(OPEN_DFU_NOT_CONNECTED);
        } else if (result == BHCommandManager.REQUESTRESULT_FAIL_SYNCING) {
            reportOpen(OPEN_DFU_SYNCING);
        } else if (result != BHCommandManager.REQUESTRESULT_SUCCESS) {
            reportOpen(OPEN_DFU_FAILED);
        }
    }

    public void searchDfuTarget() {
        // The old scanner is detached before it is stopped, so its stop callback fails the scanner
        // == mScanner test and reports no not-found for the new search.
        BluetoothScanner previous = mScanner;
        mScanner = null;
        if (previous != null) {
            previous.stopScan();
        }
        // Cleared so a target from an earlier search is not reused and onScanResult accepts the
        // first new match.
        mDfuTarg = null;
        reportScanner(SCANNER_SEARCHING);
        mScanner = BluetoothScanner.create(mDfuTargetName, new IBluetoothScannerDelegate() {
            @Override
            public void onScanStateChanged(BluetoothScanner scanner, int state) {
                // Only the end of the current search with nothing found counts. A stop caused by a
                // match leaves mDfuTarg set, so nothing is reported twice.
                if (state == 1 && scanner == mScanner && mDfuTarg == null) {
                    reportScanner(SCANNER_STOPPED);
                    reportScanner(SCANNER_TARGET_NOT_FOUND);
                }
            }

            @Override
            public void onScanResult(BluetoothScanner scanner, ScanResult result) {
                // The scanner only reports devices advertising mDfuTargetName.
                if (mDfuTarg != null || result == null) {
                    return;
                }
                Logger.d("DFU target found: %s", result.getDevice().getAddress());
                // The first match wins; stopping the scan here fires the state callback, which
                // then sees mDfuTarg set.
                mDfuTarg = result.getDevice();
                scanner.stopScan();
                reportScanner(SCANNER_TARGET_FOUND);
            }
        });
        mScanner.startScan(SCAN_TIMEOUT);
    }

    public void onUpload(Context context, String zipPath) {
        if (mDfuTarg == null || TextUtils.isEmpty(zipPath)) {
            Logger.e("DFU upload without target or file: %s", zipPath);
            return;
        }
        // Android 8.0 (API 26) and newer need a notification channel before the DFU service can
        // show its notification.
        if (Build.VERSION.SDK_INT >= 26) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        // The model is used when the watch came from app mode, otherwise the bootloader name.
        String deviceName = TextUtils.isEmpty(mModelName) ? mDfuTargetName : mModelName;
        new DfuServiceInitiator(mDfuTarg.getAddress())
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setZip(zipPath)
                .start(context, DfuService.class);
    }

    private void reportOpen(final int state) {
        mHandler.post(() -> mDelegate.onOpenDfuStateChanged(state));
    }

    private void reportScanner(final int state) {
        mHandler.post(() -> mDelegate.onScannerStateChanged(state));
    }
}
