/*
 * Connects an activity's lifecycle to a bound BLE profile service and passes the service's
 * connection state on to observers. onMainActivityCreated registers a local broadcast receiver.
 * onMainActivityStart either binds, starting the service first if it is not running, or, when
 * already bound, re-reads the link state. onMainActivityDestroy unregisters the receiver and
 * unbinds. The cached state is written only through updateUartConnectionState: by the receiver's
 * GATT actions, by checkUartConnection and by disconnect. Each write is pushed to observers under
 * VARNAME_CONNECTIONSTATE.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class UartBinderHelper extends JKVObservable {

    public static final String VARNAME_CONNECTIONSTATE = "VARNAME_CONNECTIONSTATE_PRO";

    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;
    public static final int UART_PROFILE_CONNECTING = 22;
    public static final int UART_PROFILE_ERROR = 23;
    @IntDef({
            UART_PROFILE_CONNECTED,
            UART_PROFILE_DISCONNECTED,
            UART_PROFILE_CONNECTING,
            UART_PROFILE_ERROR,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface BHUartConnectionState {}

    /**
     * Null means not bound. A subclass sets it in initializeUartService; it is cleared on destroy
     * or on an unexpected service disconnect.
     */
    BleProfileService mUartService;
    /**
     * Starts as DISCONNECTED; isConnected and isConnecting read this cache, not the service.
     */
    private int mUartConnectionState = UART_PROFILE_DISCONNECTED;

    public void onMainActivityCreated(@NonNull Context context) {
        // Must run before onMainActivityStart so that broadcasts sent while binding reach the
        // receiver. It is paired with the unregister in onMainActivityDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(mUartStateReceiver, BleProfileService.getUartIntentFilter());
    }

    public void onMainActivityStart(@NonNull Context context) {
        // On the first start mUartService is still null, so binding happens. Later starts reuse
        // the binding and only refresh the state.
        if (isBondToUartService()) {
            checkUartConnection(context);
        } else {
            bindUartService(context);
        }
    }

    public void onMainActivityStop(@NonNull Context context) {

    }

    public void onMainActivityDestroy(@NonNull Context context) {
        // Any exception is printed and swallowed. If unbindService throws, mUartService stays set
        // because the assignment below is skipped.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mUartStateReceiver);
            if (isBondToUartService()) {
                context.unbindService(mServiceConnection);
                mUartService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************************** bond to service ******************************/

    private boolean isBondToUartService() {
        return mUartService != null;
    }

    /**
     * 绑定当前服务。
     *
     * @param context 上下文
     */
    private void bindUartService(@NonNull Context context) {
        Class<? extends BleProfileService> serviceClazz = getBindServiceClazz();
        // Decides between bind only and start then bind, by looking up the concrete service's name
        // among running services.
        boolean serviceRunning = ProtocolUtils.checkServiceRunning(context, BleProfileService.getServiceName(serviceClazz));
        if (serviceRunning) {
            Logger.d("%s正在运行，绑定到该服务", serviceClazz.getSimpleName());
            context.bindService(new Intent(context, serviceClazz), mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Logger.d("%s没有运行，先启动服务，然后绑定到该服务", serviceClazz.getSimpleName());
            final Intent service = new Intent(context, serviceClazz);
            // From Android O a background app must use startForegroundService, and the started
            // service must then promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
            // The explicit start keeps the service running after this helper unbinds;
            // BIND_AUTO_CREATE alone would tie its life to the binding.
            context.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Concrete service class to start and bind. Its name is also used for the running check.
     */
    protected abstract Class<? extends BleProfileService> getBindServiceClazz();

    /**
     * 服务连接被成功建立时，此函数将被调用。
     *
     * @param binder 服务的连接.
     */
    protected abstract void initializeUartService(IBinder binder);

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            /*
             * 当客户端于服务的连接意外丢失时调用，例如当服务崩溃或者被终止。
             * 这在客户端和服务断开连接时不会被调用。
             */
            Logger.e(("与 UartService 服务断开：%s"), name.getShortClassName());
            // Once cleared, the forwarding methods act as unbound, and the next
            // onMainActivityStart binds again.
            mUartService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            /*
             * 当客户端成功的与服务建立连接时，这个回调将会被调用。
             */
            Logger.d(("与 UartService 服务已绑定：%s"), name.getShortClassName());
            // The override must assign mUartService, because the next statement dereferences it.
            initializeUartService(service);

            //检查当前连接状态
            checkUartConnection(mUartService.getApplicationContext());
        }
    };

    /**
     * Requires a bound service. It publishes only CONNECTED or DISCONNECTED, never CONNECTING or
     * ERROR.
     */
    public void checkUartConnection(@NonNull Context context) {
        if (this.mUartService.isConnected()) {
            // Commands queued on a live link are kept: nothing sends them again after a restart.
            updateUartConnectionState(UART_PROFILE_CONNECTED);
        } else {
            // Commands still queued for a link that is gone are dropped.
            this.mUartService.clearCommandQueue();
            updateUartConnectionState(UART_PROFILE_DISCONNECTED);
        }
    }

    private void updateUartConnectionState(@BHUartConnectionState int uartConnectionState) {
        mUartConnectionState = uartConnectionState;
        // Observers added through observeConnectionState receive the new int value.
        didSetKVO(VARNAME_CONNECTIONSTATE, uartConnectionState);
    }

    /**
     * Hook that does nothing by default. It runs before the state becomes CONNECTED, so
     * isConnected() inside an override still reports the previous state.
     */
    protected void onProfileConnected(String deviceName, String deviceAddress) {
    }

    /**
     * 广播接收器用于使用此 UartBinderHelper 类处理 UartService 广播。
     */
    private BroadcastReceiver mUartStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An intent with no action is ignored, and actions not listed below fall through the
            // switch with no state change.
            if (action == null) {
                return;
            }
            // Matching uses the exact action string, so each case must equal an action registered
            // by BleProfileService.getUartIntentFilter.
            switch (action) {
                // 当设备变得连接，其服务发现和数据重放准备就绪时调用
                case "com.zaltator.uart.ACTION_GATT_DEVICE_READY": {
                    Logger.d("onReceive: 手环已可以进行数据交换.");
                    final String deviceName = intent.getStringExtra("com.zaltator.uart.EXTRA_DEVICE_NAME");
                    final String deviceAddress = intent.getStringExtra("com.zaltator.uart.EXTRA_DEVICE_ADDRESS");
                    // getStringExtra yields null for an extra that is absent, so overrides may
                    // receive null name or address.
                    onProfileConnected(deviceName, deviceAddress);
                    updateUartConnectionState(UART_PROFILE_CONNECTED);
                    break;
                }
                // Plain GATT connection also maps to CONNECTED. Unlike DEVICE_READY, it does not
                // call onProfileConnected.
                case "com.zaltator.uart.ACTION_GATT_CONNECTED":
                    Logger.d("onReceive: 手环已连接（但是还无法交换数据）");
                    updateUartConnectionState(UART_PROFILE_CONNECTED);
                    break;
                case "com.zaltator.uart.ACTION_GATT_CONNECTING":
                    updateUartConnectionState(UART_PROFILE_CONNECTING);
                    break;
                case "com.zaltator.uart.ACTION_GATT_DISCONNECTED":
                    Logger.d("onReceive: 手环连接断开.");
                    updateUartConnectionState(UART_PROFILE_DISCONNECTED);
                    break;
                case "com.zaltator.ACTION_GATT_CONN_ERROR":
                    updateUartConnectionState(UART_PROFILE_ERROR);
                    break;
            }
        }
    };

    public void connect(@NonNull String deviceAddress) {
        if (!isBondToUartService()) {
            Logger.d("Not bond to the UartService.");
            return;
        }
        // TextUtils.isEmpty covers both null and "", so neither reaches the service.
        if (TextUtils.isEmpty(deviceAddress)) {
            Logger.d("The deviceAddress is null.");
            return;
        }
        this.mUartService.connect(deviceAddress);
    }

    public void connect(@NonNull BluetoothDevice bluetoothDevice) {
        if (!isBondToUartService()) {
            Logger.d("Not bond to the UartService.");
            return;
        }
        // Unlike the address overload, no check is made on the device argument.
        this.mUartService.connect(bluetoothDevice);
    }

    /**
     * 断开服务
     */
    public void disconnect() {
        if (!isBondToUartService()) {
            return;
        }
        // When connected, the cached state is left as is. It changes later only through the
        // receiver or checkUartConnection. In DISCONNECTED or ERROR nothing is sent.
        if (isConnected()) {
            this.mUartService.disconnect();
        } else if (isConnecting()) {
            this.mUartService.disconnect();
            // While connecting, the state is set to DISCONNECTED at once instead of waiting for a
            // broadcast.
            updateUartConnectionState(UART_PROFILE_DISCONNECTED);
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        if (isBondToUartService()) {
            mUartService.setAutoConnect(autoConnect);
        }
    }

    public boolean isSyncingData() {
        if (isBondToUartService())
            return mUartService.isSyncingData();
        return false;
    }

    public void stopSynchronizeData() {
        if (isBondToUartService()) {
            // Synchronisation is stopped by dropping every queued command.
            mUartService.clearCommandQueue();
            Logger.d("Trying to stop synchronize data.");
        }
    }

    public boolean isConnecting() {
        return mUartConnectionState == UART_PROFILE_CONNECTING;
    }

    public boolean isConnected() {
        return mUartConnectionState == UART_PROFILE_CONNECTED;
    }

    public int getUartConnectionState() {
        return mUartConnectionState;
    }

    /**
     * Despite the name, it calls the service's setConnected and leaves the cached state untouched.
     * It needs a bound service, since there is no null check.
     */
    public void setUartConnectionState() { this.mUartService.setConnected(); }

    /**
     * Package-private. The listener is silently dropped while unbound.
     */
    void setNotifyListener(IBHNotifyIndication listener) {
        if (isBondToUartService()) {
            mUartService.setOnNotifyIndication(listener);
        }
    }

    public void observeConnectionState(JKVObserver observer) {
        addObserverForKey(observer, VARNAME_CONNECTIONSTATE);
    }

    public void cancelObserveConnectionState(JKVObserver observer) {
        removeObserver(observer, VARNAME_CONNECTIONSTATE);
    }

    public int addCommand(int commandId, BHCommandHolder commandHolder) {
        if (mUartService == null) {
            // Returns 3 when no service is bound; otherwise it returns the service's own result
            // for the command.
            return 3;
        }
        return mUartService.addCommand(commandId, commandHolder);
    }
}
