/*
 * Link events raised by BleManager. A connection normally moves through connecting, connected,
 * services discovered and notifications enabled. Errors and unsupported devices are reported
 * separately.
 */
package com.zaltator.protocol.core.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Link events raised by BleManager. onBluetoothEnabled arrives on the main looper.
 */
public interface BleManagerCallbacks {
    void onBluetoothEnabled();

    void onBluetoothDisabled(BluetoothDevice device);

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    void onNotificationEnabled(BluetoothDevice device);

    void onDeviceReady(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * Sent instead of onDeviceDisconnected when the link drops without disconnect() having been
     * called.
     */
    void onLinklossOccur(BluetoothDevice device);

    /**
     * The characteristic holds the frame just notified on the watch's TX characteristic.
     */
    void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic);

    void onError(BluetoothDevice device, String message, int errorCode);

    void onDeviceNotSupported(BluetoothDevice device);
}
