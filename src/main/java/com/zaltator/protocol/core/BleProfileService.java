/*
 * Runs the Bluetooth LE link as an Android service: it owns a BleManager for the connection and a
 * BHCommandManager for the command queue, and it registers itself as the BleManager's callback
 * receiver. Each connection callback becomes a local broadcast whose action is one of the
 * constants below, carrying the device name and address. Received data is filtered and then passed
 * to the command manager, which is cleared whenever notifications are enabled, the device
 * disconnects or the link is lost. After Bluetooth is switched back on, the service scans for the
 * last remembered device and reconnects to it when it appears.
 */
package com.zaltator.protocol.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.zaltator.protocolz5.R;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BleProfileService extends Service implements BleManagerCallbacks {
    /**
     * Actions sent through broadcastUpdate; the DISCONNECTING, TXNOTIFICATION_ENABLED and
     * CONN_ERROR actions are broadcast but are not added by getUartIntentFilter, so a receiver
     * registered with that filter does not get them.
     */
    public static final String ACTION_GATT_CONNECTING = "com.zaltator.uart.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_CONNECTED = "com.zaltator.uart.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTING = "com.zaltator.uart.ACTION_GATT_DISCONNECTING";
    public static final String ACTION_GATT_DISCONNECTED = "com.zaltator.uart.ACTION_GATT_DISCONNECTED";

    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.zaltator.uart.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_TXNOTIFICATION_ENABLED = "com.zaltator.uart.ACTION_TXNOTIFICATION_ENABLED";
    public static final String ACTION_GATT_DEVICE_READY = "com.zaltator.uart.ACTION_GATT_DEVICE_READY";
    public final static String ACTION_DATA_AVAILABLE = "com.zaltator.uart.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DEVICE_NOT_SUPPORTED = "com.zaltator.uart.ACTION_DEVICE_NOT_SUPPORTED";

    public final static String ACTION_GATT_CONN_TIMEOUT = "com.zaltator.ACTION_GATT_CONN_TIMEOUT";
    public final static String ACTION_GATT_CONN_ERROR = "com.zaltator.ACTION_GATT_CONN_ERROR";

    /**
     * Extras are put on the intent only when the callback's device is non-null.
     */
    public final static String EXTRA_DEVICE_NAME = "com.zaltator.uart.EXTRA_DEVICE_NAME";
    public final static String EXTRA_DEVICE_ADDRESS = "com.zaltator.uart.EXTRA_DEVICE_ADDRESS";

    /**
     * Used only as the object onBluetoothEnabled waits on to pause for up to two seconds.
     */
    protected final Object mLock = new Object();
    protected BleManager mBleManager;
    protected BHCommandManager mCommandManager;

    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Last device passed to connect; onBluetoothEnabled and the scan delegate use it to find and
     * reconnect the same device.
     */
    protected BluetoothDevice mBluetoothDevice;

    /**
     * The result is the package plus the simple name, e.g.
     * "com.zaltator.protocol.core.BleProfileService" for this class.
     */
    public static String getServiceName(Class<? extends BleProfileService> clazz) {
        return String.format("%s.%s", clazz.getPackage().getName(), clazz.getSimpleName());
    }

    /**
     * Filter for registering a LocalBroadcastManager receiver; it holds eight of the actions
     * above.
     */
    public static IntentFilter getUartIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleProfileService.ACTION_GATT_CONNECTING);
        intentFilter.addAction(BleProfileService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleProfileService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleProfileService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleProfileService.ACTION_GATT_DEVICE_READY);
        intentFilter.addAction(BleProfileService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BleProfileService.ACTION_DEVICE_NOT_SUPPORTED);
        intentFilter.addAction(BleProfileService.ACTION_GATT_CONN_TIMEOUT);

        return intentFilter;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder declares no members, so the returned binder exposes nothing beyond Binder
        // itself.
        return new LocalBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private static final String CHANNEL_ID_LOCATION = "message_notification_pro";
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("BleProfileService    注册监听");
        // From API 26 the service runs in the foreground with notification id 1 on a channel
        // created with IMPORTANCE_NONE.
        if (Build.VERSION.SDK_INT >= 26) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_LOCATION, "Running", NotificationManager.IMPORTANCE_NONE);
            final NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (service != null)
                service.createNotificationChannel(channel);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_LOCATION);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.mipmap.app_icon);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(true).setContentText("running");
            final Notification notification = builder.build();
            // 绑定到服务中去
            startForeground(1, notification);
        }
        // The BleManager gets this service as its callbacks before any connect call can arrive,
        // and both managers exist once onCreate returns, which the public methods below rely on.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        mBleManager = new BleManager(this);
        mBleManager.setCallbacks(this);
        mCommandManager = new BHCommandManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.d("停止服务");
        // Removing the app's task stops the service, which leads to onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("BleProfileService  onDestroy");
        // Stops scanning, closes and destroys the BleManager, closes the command manager and nulls
        // all three, so the public methods must not be called after this.
        if (bluetoothScanner != null) {
            bluetoothScanner.stopScan();
            bluetoothScanner = null;
        }
        if (mBleManager != null) {
            mBleManager.close();
            mBleManager.onDestroy();
            mBleManager = null;
        }
        if (mCommandManager != null) {
            mCommandManager.close();
            mCommandManager = null;
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////        共有接口        ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public boolean isConnecting() {
        return mBleManager.isConnecting();
    }

    public boolean isConnected() {
        return mBleManager.isConnected();
    }

    public void setConnected() {
        mBleManager.setConnected(false);
    }

    public boolean isSyncingData() {
        return mCommandManager.isBusy();
    }

    public void setAutoConnect(boolean autoConnect) {
        mBleManager.setAutoConnect(autoConnect);
    }

    public void setOnNotifyIndication(IBHNotifyIndication indication) {
        mCommandManager.setNotifyIndication(indication);
    }

    /**
     * Returns without doing anything while connected; an address the adapter rejects is logged and
     * dropped, leaving mBluetoothDevice unchanged.
     */
    public void connect(String deviceAddress) {
        if (isConnected()) {
            return;
        }
        final BluetoothDevice bluetoothDevice;
        try {
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
            mBluetoothDevice = bluetoothDevice;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The resolved device goes through the overload below, which checks the connection state
        // again and remembers the device.
        connect(bluetoothDevice);
    }

    public void connect(BluetoothDevice device) {
        if (isConnected()) {
            return;
        }
        mBluetoothDevice = device;
        mBleManager.connect(device);
    }

    public void disconnect() {
        // A link that is already disconnected or disconnecting is closed outright; any other state
        // is asked to disconnect.
        final int connectionState = mBleManager.getConnectionState();
        if (connectionState == BluetoothGatt.STATE_DISCONNECTED || connectionState == BluetoothGatt.STATE_DISCONNECTING) {
            mBleManager.close();
        } else {
            mBleManager.disconnect();
        }
    }

    public void clearCommandQueue() {
        mCommandManager.clear();
    }

    /**
     * Returns whatever value BHCommandManager.addCommand returns for this key and holder.
     */
    public int addCommand(int key, BHCommandHolder holder) {
        return mCommandManager.addCommand(key, holder);
    }

    /**
     * Hands a command the command manager is ready to send to the BleManager for writing.
     */
    public void onCommandSend(BHCommandHolder holder) {
        mBleManager.onSendCommandHolder(holder);
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////        回调接口        ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private BluetoothScanner bluetoothScanner;
    @Override
    public void onBluetoothEnabled() {
        // Blocks the calling thread for up to 2000 ms on mLock; the finally block runs the
        // reconnect steps even if the wait is interrupted.
        synchronized (mLock) {
            try {
                mLock.wait(2000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Reconnecting needs a device from an earlier connect; without one nothing
                // happens.
                if (mBluetoothDevice != null) {
                    bluetoothScanner = BluetoothScanner.create(scannerDelegate);

                    boolean permissionFlag = BluetoothAdapter.getDefaultAdapter().isEnabled();
                    if (permissionFlag) {
                        // The old link is dropped first, and scanning starts 500 ms later; the
                        // Handler is bound to the calling thread's Looper, so this thread must
                        // have one.
                        mBleManager.disconnect();
                        new Handler().postDelayed(() -> {
                            if (bluetoothScanner != null) {
                                bluetoothScanner.startScan();
                            }
                        }, 500L);
                    }
                }
            }

        }
    }

    @Override
    public void onBluetoothDisabled(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_CONNECTING, device);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_CONNECTED, device);
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device);
    }

    @Override
    public void onNotificationEnabled(BluetoothDevice device) {
        broadcastUpdate(ACTION_TXNOTIFICATION_ENABLED, device);
        // Commands queued before notifications were enabled are dropped.
        mCommandManager.clear();
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_DEVICE_READY, device);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_DISCONNECTING, device);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
        // Pending commands are dropped on disconnect, and on link loss below, which broadcasts the
        // same disconnected action.
        mCommandManager.clear();
    }

    @Override
    public void onLinklossOccur(BluetoothDevice device) {
        broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
        mCommandManager.clear();
    }

    @Override
    public void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        // With BHDataManager.isNotificationSteps set, every packet goes to the command manager;
        // otherwise only packets whose first byte is 0x0A or 0x8A do, so a packet starting 0x8A is
        // passed on and one starting 0x05 is dropped.
        final byte[] data = characteristic.getValue();
        if (BHDataManager.isNotificationSteps) {
            mCommandManager.onDataReceived(data);
        } else if (data[0] == (byte) 0xA || data[0] == (byte) 0x8A) {
            mCommandManager.onDataReceived(data);
        }
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        // The broadcast carries the remembered mBluetoothDevice rather than the callback's device,
        // and the message and error code are not forwarded.
        broadcastUpdate(BleProfileService.ACTION_GATT_CONN_ERROR, mBluetoothDevice);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        // An unsupported device is disconnected before receivers are told.
        if (isConnected()) {
            disconnect();
        }
        broadcastUpdate(BleProfileService.ACTION_DEVICE_NOT_SUPPORTED, device);
    }

    protected void broadcastUpdate(final String action, final BluetoothDevice device) {
        final Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
            intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        }
        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(BleProfileService.this).sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Scan callbacks: state changes are ignored, and a result whose address matches
     * mBluetoothDevice stops the scan before connecting, so one match leads to one connect call.
     */
    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
        @Override
        public void onScanStateChanged(BluetoothScanner scanner, int state) {

        }

        @Override
        public void onScanResult(BluetoothScanner scanner, @Nullable ScanResult result) {
            if (result == null) {
                return;
            }
            // mBluetoothDevice is non-null here because onBluetoothEnabled creates the scanner
            // only when it is set.
            if (mBluetoothDevice.getAddress().equals(result.getDevice().getAddress())) {
                scanner.stopScan();
                connect(mBluetoothDevice.getAddress());
            }
        }
    };

}
