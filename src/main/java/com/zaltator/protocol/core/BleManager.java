package com.zaltator.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * GATT client for the watch's UART service: the app writes frames to RX, the watch notifies
 * frames on TX. Link setup: connect → discover services → request a larger MTU → enable TX
 * notifications (CCC 0x2902) → onNotificationEnabled. Callbacks may arrive on any thread, except
 * the adapter on/off events, which arrive on the main looper.
 */
public class BleManager {
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** app → watch, write */
    public static final UUID UART_RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** watch → app, notify */
    public static final UUID UART_TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * With 247 the 164-byte alarm block and a 240-byte message fit in one packet.
     */
    private static final int REQUESTED_MTU = 247;
    /** ATT header (3 bytes) and frame header (4 bytes) are not payload. */
    private static final int MTU_OVERHEAD = 3 + BHCommands.PACKET_HEADER_LEN;
    /** Payload per packet with the default 23-byte ATT MTU. */
    private static final int DEFAULT_PACKET_PAYLOAD = 23 - MTU_OVERHEAD;
    private static final int GATT_ERROR_133 = 133;
    private static final long WRITE_TIMEOUT_MS = 3000;

    private final Context mContext;
    private BleManagerCallbacks mCallbacks;
    private volatile BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    private volatile BluetoothGattCharacteristic mRxCharacteristic;
    private volatile BluetoothGattCharacteristic mTxCharacteristic;

    private volatile int mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
    private volatile boolean mConnected = false;
    private volatile boolean mUserDisconnected = false;
    private boolean mAutoConnect = false;

    /** One write in flight: taken by a write, given back by its acknowledgement. */
    private final Semaphore mWriteSlot = new Semaphore(1);
    private volatile int mWriteStatus = BluetoothGatt.GATT_SUCCESS;

    public BleManager(Context context) {
        mContext = context;
        mContext.registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setCallbacks(BleManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isConnecting() {
        return mConnectionState == BluetoothGatt.STATE_CONNECTING;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Only changes what isConnected reports (false before DFU takes over the watch).
     */
    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * With auto-connect the link is opened in the background and re-established by the system
     * after a link loss; it applies from the next connect.
     */
    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void connect(BluetoothDevice device) {
        if (mBluetoothGatt != null) {
            closeGatt();
        }
        mBluetoothDevice = device;
        mUserDisconnected = false;
        mConnectionState = BluetoothGatt.STATE_CONNECTING;
        mCallbacks.onDeviceConnecting(device);
        BluetoothGatt gatt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(mContext, mAutoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(mContext, mAutoConnect, mGattCallback);
        }
        if (gatt == null) {
            mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
            mCallbacks.onDeviceDisconnected(device);
        } else if (mConnectionState != BluetoothGatt.STATE_DISCONNECTED) {
            // Unless the link already failed while connectGatt was running.
            mBluetoothGatt = gatt;
        }
    }

    /**
     * A connected link reports onDeviceDisconnected when the watch is gone; a pending connection
     * is cancelled at once.
     */
    public void disconnect() {
        mUserDisconnected = true;
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        if (mConnectionState == BluetoothGatt.STATE_CONNECTED) {
            mConnectionState = BluetoothGatt.STATE_DISCONNECTING;
            mCallbacks.onDeviceDisconnecting(mBluetoothDevice);
            gatt.disconnect();
        } else {
            close();
        }
    }

    /**
     * Releases the GATT client. A link not yet reported down is reported disconnected here,
     * because a closed client gets no more callbacks.
     */
    public void close() {
        boolean wasUp = mConnectionState != BluetoothGatt.STATE_DISCONNECTED;
        closeGatt();
        if (wasUp && mCallbacks != null) {
            mCallbacks.onDeviceDisconnected(mBluetoothDevice);
        }
    }

    public void onDestroy() {
        mContext.unregisterReceiver(mBluetoothStateReceiver);
        closeGatt();
        mCallbacks = null;
    }

    /**
     * Writes the holder's packets to RX in order; each write waits until the previous one was
     * acknowledged, and the method returns once the last one is handed to the stack. Runs on the
     * command queue's thread.
     */
    public void onSendCommandHolder(BHCommandHolder holder) {
        final BluetoothGatt gatt = mBluetoothGatt;
        final BluetoothGattCharacteristic rx = mRxCharacteristic;
        if (gatt == null || rx == null) {
            Logger.w("BleManager: no link, command not sent");
            return;
        }
        boolean first = true;
        for (byte[] packet : holder.packets) {
            try {
                if (!mWriteSlot.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Logger.e("BleManager: previous write not acknowledged");
                    return;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // A failed packet ends the command; it then times out in the command queue.
            if (!first && mWriteStatus != BluetoothGatt.GATT_SUCCESS) {
                Logger.e("BleManager: write failed, status %d", mWriteStatus);
                mWriteSlot.release();
                return;
            }
            first = false;
            rx.setValue(packet);
            if (!gatt.writeCharacteristic(rx)) {
                Logger.e("BleManager: write refused");
                mWriteSlot.release();
                return;
            }
        }
    }

    private void closeGatt() {
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mRxCharacteristic = null;
        mTxCharacteristic = null;
        onLinkDown();
        if (gatt != null) {
            gatt.close();
        }
    }

    private void onLinkDown() {
        mConnected = false;
        mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
        BHCommands.COMMAND_ATT_MTU = DEFAULT_PACKET_PAYLOAD;
        mWriteSlot.drainPermits();
        mWriteSlot.release();
    }

    private void enableTxNotification(BluetoothGatt gatt) {
        BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
        if (descriptor == null || !gatt.setCharacteristicNotification(mTxCharacteristic, true)) {
            mCallbacks.onDeviceNotSupported(gatt.getDevice());
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            mCallbacks.onError(gatt.getDevice(), "Enabling TX notifications failed", BluetoothGatt.GATT_FAILURE);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final BluetoothDevice device = gatt.getDevice();
            if (status == GATT_ERROR_133) {
                Logger.e("BleManager: GATT error 133");
                mBluetoothGatt = gatt;
                closeGatt();
                mCallbacks.onError(device, "GATT error 133", status);
                mContext.sendBroadcast(new Intent(BHDataManager.ACTION_BLE_133_SERVICE).setPackage(mContext.getPackageName()));
                return;
            }
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                mBluetoothGatt = gatt;
                mConnectionState = BluetoothGatt.STATE_CONNECTED;
                mConnected = true;
                mCallbacks.onDeviceConnected(device);
                if (!gatt.discoverServices()) {
                    mCallbacks.onError(device, "Service discovery failed", status);
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                boolean userDisconnected = mUserDisconnected;
                if (userDisconnected || !mAutoConnect) {
                    closeGatt();
                } else {
                    // Kept open: an auto-connect client reconnects by itself.
                    onLinkDown();
                }
                if (userDisconnected) {
                    mCallbacks.onDeviceDisconnected(device);
                } else {
                    mCallbacks.onLinklossOccur(device);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            final BluetoothDevice device = gatt.getDevice();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(device, "Service discovery failed", status);
                return;
            }
            BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
            mRxCharacteristic = service != null ? service.getCharacteristic(UART_RX_CHARACTERISTIC_UUID) : null;
            mTxCharacteristic = service != null ? service.getCharacteristic(UART_TX_CHARACTERISTIC_UUID) : null;
            if (mRxCharacteristic == null || mTxCharacteristic == null) {
                mCallbacks.onDeviceNotSupported(device);
                return;
            }
            mCallbacks.onServicesDiscovered(device);
            if (!gatt.requestMtu(REQUESTED_MTU)) {
                enableTxNotification(gatt);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BHCommands.COMMAND_ATT_MTU = mtu - MTU_OVERHEAD;
                Logger.d("BleManager: MTU %d, %d payload bytes per packet", mtu, BHCommands.COMMAND_ATT_MTU);
            }
            if (mTxCharacteristic != null) {
                enableTxNotification(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onNotificationEnabled(gatt.getDevice());
            } else {
                mCallbacks.onError(gatt.getDevice(), "Enabling TX notifications failed", status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mWriteStatus = status;
            if (mWriteSlot.availablePermits() == 0) {
                mWriteSlot.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (UART_TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid()) && mCallbacks != null) {
                mCallbacks.onDataReceived(gatt.getDevice(), characteristic);
            }
        }
    };

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallbacks == null) {
                return;
            }
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                mCallbacks.onBluetoothEnabled();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // The link went down with the adapter; no GATT callback follows.
                closeGatt();
                mCallbacks.onBluetoothDisabled(mBluetoothDevice);
            }
        }
    };
}
