/*
 * Receives a scanner's state changes and filtered results; each call names its scanner so one
 * delegate can serve several.
 */
package com.zaltator.protocol.scanner;

import androidx.annotation.Nullable;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public interface IBluetoothScannerDelegate {
    /**
     * @param state 0 = scan started, 1 = scan stopped
     */
    void onScanStateChanged(BluetoothScanner scanner, int state);

    void onScanResult(BluetoothScanner scanner, @Nullable ScanResult result);
}
