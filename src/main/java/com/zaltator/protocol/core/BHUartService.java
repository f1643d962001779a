/*
 * Runs a bound BLE service that forwards phone notifications and weather updates to the connected
 * device as queued commands. onCreate starts NotificationCollectorMonitorService, registers the
 * notification and weather receivers, and creates the weather task; onDestroy unregisters both
 * receivers. The notification receiver drops repeats and texts that arrive while a waiting action
 * is valid, encodes the text as UTF-8, limits its length and queues a calling or message command.
 * Device readiness is reported through bindAppResult, either directly when notifications are
 * enabled or from the callback of the connect command queued by bindAppOSType.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.ralnovan.ancs.AncsService;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class BHUartService extends BleProfileService {
    private BHWeatherTask mWeatherTask;

    @Override
    public IBinder onBind(Intent intent) {
        return new BHUartLocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("BHUartService    注册监听");
        Intent it = new Intent(this, NotificationCollectorMonitorService.class);
        // From API 26 on, a service started while the app may be in the background has to go
        // through startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(it);
        } else {
            startService(it);
        }
        // Both receivers registered here are unregistered in onDestroy; the two lists must stay in
        // step.
        registerReceiver(mNotifyBroadcastReceiver, AncsService.getNotifyIntentFilter());
        registerReceiver(mWeatherUpdateReceiver, BHWeatherTask.getIntentFilter());
        mWeatherTask = new BHWeatherTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         // Every start request also triggers a weather query, once onCreate has created the task.
         if (mWeatherTask != null)
            mWeatherTask.performQueryWeather();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNotifyBroadcastReceiver);
        unregisterReceiver(mWeatherUpdateReceiver);
        Logger.d("BHUartService   注销监听");
    }

    @Override
    public void onNotificationEnabled(final BluetoothDevice device) {
        super.onNotificationEnabled(device);
        // Reports the device ready as soon as notifications are enabled, without waiting for the
        // connect-command callback.
        bindAppResult(true);
    }

    ///////////////////////// about ANCS(notification center) /////////////////////////
    private BroadcastReceiver mNotifyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long nowTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // While the data manager holds a valid waiting action, incoming notifications are
            // dropped and not queued.
            BHWaitingAction waitingAction = BHDataManager.getInstance().mWaitingAction;
            if (waitingAction != null && waitingAction.isValid())
                return;
            String newMessage = intent.getStringExtra("app.ralnovan.ancs.pro.EXTRA_NOTIFICATION_TEXT");
            if (TextUtils.isEmpty(newMessage))
                return;
            // ignore the same text arriving again within one second
            if (message.equals(newMessage) && nowTime - mLastIncomingMessageTime < 1000){
                return;
            }

            byte[] utf8;
            try {
                utf8 = newMessage.getBytes("UTF-8");
                // Only the calling and message actions queue a command; any other action reaches
                // the timestamp update without sending anything.
                switch (intent.getAction()) {
                    case "app.ralnovan.ancs.action.pro.calling":
                        intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_CALL_TYPE");
                        // Call texts longer than 120 bytes go through subByte(0, 120); a 200-byte
                        // text is cut to a 120-byte slice.
                        if (utf8.length > 120) {
                            utf8 = StringUtils.subByte(utf8, 0, 120);
                        }
                        // Returning here skips the timestamp and text update, so the next
                        // notification is still compared with the older text.
                        if (utf8 == null) return;
                        BHCommandHolder cmdHolder = BHCommandsFactory.createCallingNotifyCMD(utf8, null);
                        addCommand(0, cmdHolder);
                        break;
                    case "app.ralnovan.ancs.action.pro.message":
                        // Message texts get a 240-byte limit, twice that of call texts.
                        if (utf8.length > 240) {
                            utf8 = StringUtils.subByte(utf8, 0, 240);
                        }
                        if (utf8 == null) return;
                        BHCommandHolder cmdHolderMessage = BHCommandsFactory.createMessageNotifyCMD(utf8, null);
                        addCommand(0, cmdHolderMessage);
                        break;
                    default:
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The time and text are recorded after handling, including for unmatched actions and
            // after an encoding failure, so the one-second window starts from this point.
            mLastIncomingMessageTime = System.currentTimeMillis();
            message = newMessage;
        }
    };
    private long mLastIncomingMessageTime = 0;
    /**
     * Starts empty, and received texts must be non-empty, so the first notification always passes
     * the repeat check.
     */
    private String message = "";

    ///////////////////////// 查询天气 /////////////////////////
    private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Only the query action starts a weather lookup, and only after onCreate has
                // created the task.
                if ("com.zaltator.protocol.features.weather.query.ACTION_QUERY_WEATHER".equals(intent.getAction()) && mWeatherTask != null) {
                    mWeatherTask.performQueryWeather();
                }
        }
    };

    protected void bindAppOSType() {
        // Queues the connect command with 1; its reply arrives in bindAappCallback.
        BHCommandHolder holder = BHCommandsFactory.createConnectCMD(bindAappCallback);
        addCommand(1, holder);
    }

    private void bindAppResult(boolean result) {
        // true leads to onDeviceReady and false to onDeviceNotSupported, both for the current
        // mBluetoothDevice.
        if (result) {
            onDeviceReady(mBluetoothDevice);
        } else {
            onDeviceNotSupported(mBluetoothDevice);
        }
    }

    private ICommandCallback bindAappCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage message) {
            int type = message.what;
            // arg3 is cast to a byte, so only its low 8 bits are compared with 0.
            byte bindResultCode = (byte) message.arg3;
            // Replies whose what is not 1 are ignored, so no readiness result is reported for
            // them.
            if (type == 1) {
                if (bindResultCode == 0) {
                    Logger.d("onCommandCallBack: 连接方式匹配成功");
                    bindAppResult(true);
                } else {
                    Logger.d("onCommandCallBack: 连接方式匹配失败");
                    bindAppResult(false);
                }
            }
        }
    };

    public class BHUartLocalBinder extends LocalBinder {
        /**
         * Gives bound clients the running service itself, which BHUartBinder stores as its UART
         * service.
         */
        public BHUartService getService() {
            return BHUartService.this;
        }
    }
}
