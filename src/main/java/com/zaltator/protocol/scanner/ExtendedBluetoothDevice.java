package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device in the search list: the advertised name when scanned, the system name when bonded.
 */
public class ExtendedBluetoothDevice {
    /** RSSI of a bonded device that has not been seen in a scan. */
    private static final int NO_RSSI = -1000;

    public final BluetoothDevice device;
    public String name;
    public int rssi;

    public ExtendedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
        this.name = device.getName();
        this.rssi = NO_RSSI;
    }

    public ExtendedBluetoothDevice(ScanResult result) {
        this.device = result.getDevice();
        this.name = BluetoothScanner.getAdvertisedName(result);
        this.rssi = result.getRssi();
    }

    public boolean matches(ScanResult result) {
        return device.getAddress().equals(result.getDevice().getAddress());
    }
}
