/*
 * Runs one scan at a time. startScan starts the library scan with no hardware filters and arms a
 * delayed stop on the main Handler; stopScan, the delayed stop or a library failure ends the scan
 * and reports state 1. mScanning is the shared guard: it decides whether startScan starts a scan
 * or only re-arms the timer, and the callback drops results that arrive after it is cleared.
 */
package com.zaltator.protocol.scanner;

import android.os.Handler;
import android.os.Looper;

import com.zaltator.protocol.Logger;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Timed BLE scan over the Nordic scanner compat library. Results and state changes (0 started,
 * 1 stopped) reach the delegate on the main looper. With a name filter only devices advertising
 * exactly that name are reported.
 */
public class BluetoothScanner {
    private static final long DEFAULT_SCAN_PERIOD = 10 * 1000L;

    private final String mNameFilter;
    private final IBluetoothScannerDelegate mDelegate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScanning = false;

    public static BluetoothScanner create(IBluetoothScannerDelegate delegate) {
        return new BluetoothScanner(null, delegate);
    }

    public static BluetoothScanner create(String nameFilter, IBluetoothScannerDelegate delegate) {
        return new BluetoothScanner(nameFilter, delegate);
    }

    private BluetoothScanner(String nameFilter, IBluetoothScannerDelegate delegate) {
        mNameFilter = nameFilter;
        mDelegate = delegate;
    }

    /**
     * Prefers the name in this advertisement's scan record and falls back to the name the system
     * holds for the device, which may be null.
     */
    static String getAdvertisedName(ScanResult result) {
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        return name != null ? name : result.getDevice().getName();
    }

    public void startScan() {
        startScan(DEFAULT_SCAN_PERIOD);
    }

    /**
     * A scan already running keeps going with the new period.
     */
    public void startScan(long periodMillis) {
        // Clearing any pending stop first means each call restarts the countdown: a call 8 s into
        // a 10 s scan, again with period 10 s, stops it at 18 s.
        mHandler.removeCallbacks(mStopRunnable);
        if (!mScanning) {
            // A report delay of 0 delivers each result as it is seen instead of in batches.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            // The flag is set and state 0 reported before the library call, so a failure can undo
            // both and the delegate sees 0 then 1.
            mScanning = true;
            mDelegate.onScanStateChanged(this, 0);
            try {
                BluetoothLeScannerCompat.getScanner().startScan(null, settings, mScanCallback);
            } catch (RuntimeException e) {
                Logger.e("startScan failed: %s", e.getMessage());
                mScanning = false;
                mDelegate.onScanStateChanged(this, 1);
                return;
            }
        }
        mHandler.postDelayed(mStopRunnable, periodMillis);
    }

    public void stopScan() {
        // The timer is removed first, so an explicit stop also cancels the pending delayed stop.
        mHandler.removeCallbacks(mStopRunnable);
        if (!mScanning) {
            return;
        }
        mScanning = false;
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
        } catch (RuntimeException e) {
            Logger.e("stopScan failed: %s", e.getMessage());
        }
        mDelegate.onScanStateChanged(this, 1);
    }

    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!mScanning) {
                return;
            }
            if (mNameFilter == null || mNameFilter.equals(getAdvertisedName(result))) {
                mDelegate.onScanResult(BluetoothScanner.this, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.e("scan failed: %d", errorCode);
            // This ends the session without calling stopScan, so the library is not asked to stop,
            // and the timer is cancelled here instead.
            mScanning = false;
            mHandler.removeCallbacks(mStopRunnable);
            mDelegate.onScanStateChanged(BluetoothScanner.this, 1);
        }
    };
}
