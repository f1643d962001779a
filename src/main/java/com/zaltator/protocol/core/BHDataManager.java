/*
 * Bridges the watch's UART command layer, BHUartBinder, and the rest of the app as a process-wide
 * singleton. Commands go out with mReadingCallback or mWritingCallback, and their replies are
 * dispatched by operation code. Unsolicited pushes arrive in onNotifyDataReceived. Both paths
 * parse bytes into model objects, persist them in SQLite, LitePal or preferences, and announce
 * them through JKVObservable keys or named notifications. Callers must run init, then
 * onMainActivityCreated before onMainActivityStart, and pair it with onMainActivityDestroy, which
 * removes the receivers and the reconnect timer. A device sync runs once per reset of
 * mNeedsSyncing, and dial-image transfers keep their progress in shared fields that each reply
 * advances.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.BHUserPreference;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.core.interfaces.IDialCallbacks;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.data.BHDeviceDateModel;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHGpsControlData;
import com.zaltator.protocol.data.BHGpsTypeData;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHStoreDateInfo;
import com.zaltator.protocol.data.BHStoreDateItem;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.data.BHUserReceiveInfo;
import com.zaltator.protocol.data.MeasureBloodInfo;
import com.zaltator.protocol.data.MeasureHRInfo;
import com.zaltator.protocol.data.MeasureSPOInfo;
import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.data.OnceDetectionInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.data.SynchronizeHelper;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.playcontrol.BHPlayControlData;
import com.zaltator.protocol.features.playcontrol.BHPlayControlHelper;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.features.weather.WeatherChangedReceiver;
import com.zaltator.protocol.features.weather.WeatherData;
import com.zaltator.protocol.features.weather.WeatherInfo;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.LcndUtil;
import com.zaltator.protocol.util.NoticeUtils;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.protocol.util.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

/**
 * Observers subscribe through the add/remove and register/unregister wrappers below, and the
 * inherited didSetKVO and postNotificationWithName deliver the updates. As an IBHNotifyIndication
 * it installs itself as BHUartBinder's notify listener, in onMainActivityCreated and again on
 * every connection.
 */
public class BHDataManager extends JKVObservable implements IBHNotifyIndication {

    /**
     * bleReceiver answers this action by restarting BHUartBinder's activity lifecycle. The
     * receiver is registered on the plain Context, so the action must arrive as a global
     * broadcast.
     */
    public static final String ACTION_BLE_133_SERVICE = "com.zaltator.protocol.features.ble.ctfitpro.ACTION_BLE_133_SERVICE";
    /**
     * The three GPS actions travel through LocalBroadcastManager via sendBroadcast, so a
     * BHGpsReceiver only sees them when it is registered with registerGpsReceiver. OPEN carries
     * the sport type under EXTRA_GPS_SPORT_TYPE.
     */
    public static final String NOTIFICATION_GPS_CANCEL = "com.cylatec.ctfitpro.BHDataManager.NOTIFIACTION_GPS_CANCEL";
    public static final String NOTIFICATION_GPS_STOP = "com.cylatec.ctfitpro.BHDataManager.NOTIFICATION_GPS_STOP";
    public static final String EXTRA_GPS_SPORT_TYPE = "com.zaltator.protocol.core.pro.EXTRA_GPS_SPORT_TYPE";
    public static final String NOTIFICATION_GPS_OPEN = "com.cylatec.ctfitpro.BHDataManager.NOTIFICATION_GPS_OPEN";

    /**
     * Sent with Context.sendBroadcast rather than the local manager when the watch asks for a
     * photo, so listeners must register through a Context.
     */
    public static final String TAKE_A_PICTURE = "com.cylatec.ctfitpro.BHDataManager.TAKE_A_PICTURE";
    public static final String TAKE_BACK_PICTURE = "com.cylatec.ctfitpro.BHDataManager.TAKE_BACK_PICTURE";
    /**
     * Set to true each time a photo request arrives from the watch.
     */
    public static boolean isAccord = true;

    /**
     * Lock guarding the lazy creation of ourInstance.
     */
    private static final Object sSync = new Object();
    private static BHDataManager ourInstance = null;

    private BHDataManager() {
    }

    /**
     * Every call takes sSync, so the first caller creates the instance and all later callers get
     * the same object. init must still be called before any method that touches mContext.
     */
    public static BHDataManager getInstance() {
        synchronized (sSync) {
            BHDataManager instance;
            if (ourInstance == null) {
                instance = new BHDataManager();
                ourInstance = instance;
            } else {
                instance = ourInstance;
            }
            return instance;
        }
    }

    public static final boolean isLog = true;
    /**
     * Largest allowed gap between the phone and watch clocks, one minute, before the phone time is
     * written to the watch.
     */
    private static final long MAX_TIME_DIFF = 60 * 1000L;
    public Context mContext;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance. That thread must have a Looper, or construction throws.
     */
    private Handler TimerHandler =new Handler();
    // Reconnects to the bound device every minute while Bluetooth is on
    private Runnable myTimerRun = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
                if(!BHUartBinder.getInstance().isConnected()){
                    // Reconnection needs a stored device and is skipped while isFirmwareUpgrade is
                    // set. Both skip cases reach the same log line.
                    if(deviceInfoExtension !=null && !isFirmwareUpgrade){
                        Logger.d("进入myTimerRun" +System.currentTimeMillis());
                        String mac=deviceInfoExtension.getMacAddress();
                        BHUartBinder.getInstance().connect(mac);
                    }else{
                        Logger.d("正在固件升级。。。");
                    }
                }else{
                    Logger.d("已连接。。。。"+System.currentTimeMillis());
                }
                // The repost sits inside the Bluetooth-enabled branch, so one tick with Bluetooth
                // off ends the loop until onMainActivityCreated posts it again.
                // onMainActivityDestroy removes any pending tick.
                TimerHandler.postDelayed(this, 60000);
            }
        }
    };

    /**
     * Compares the watch time last parsed into deviceTimeInfo with the phone clock, in either
     * direction. A gap of 90,000 ms exceeds MAX_TIME_DIFF and returns true; a gap of 30,000 ms
     * returns false. It is called right after a device-time read, so the model already holds the
     * parsed reply.
     */
    private boolean isNeedSyncDeviceTime() {
        if (deviceTimeInfo == null)
            deviceTimeInfo = new BHDeviceDateModel(mContext);
        long time = System.currentTimeMillis();
        long timeDiff = Math.abs(time - deviceTimeInfo.getTimeMillis());
        if (timeDiff > MAX_TIME_DIFF) {
            if (isLog) Logger.d("需要同步时间 - 设备时间与APP时间差值: %d 毫秒", timeDiff);
            return true;
        }
        return false;
    }


    /**
     * Keys passed to didSetKVO, each with matching add/remove observer methods further down. The
     * value delivered is the model object, or the string "end" for the detection-end keys.
     */
    public final static String OBSERVABLE_VAR_DEVICETIME = "DeviceTime_pro";
    public final static String VAR_TODAY_TOTAL = "BHDataManager:todayTotalInfo_pro";
    public final static String VAR_DETECTION_HEART_END = "detectionEndHeartInfo_pro";
    public final static String VAR_DETECTION_BLOOD_END = "detectionEndBloodInfo_pro";
    public final static String VAR_DETECTION_SPO2_END = "detectionEndSpO2Info_pro";
    public final static String VAR_TODAY_STEPS = "BHDataManager:todayStepsInfo_pro";
    /**
     * Static flags shared with other code. isFirmwareUpgrade suspends reconnection in the timer.
     */
    public static boolean isFirmwareUpgrade = false;
    public static boolean isDialPlateUpgrade = false;
    public final static String VAR_TODAY_EXERCISE = "ExerciseInfo_pro";
    public final static String VAR_TODAY_HEART_RATE = "WalkHeart_pro";
    public final static String VAR_TODAY_SLEEP = "SleepAction_pro";
    public final static String VAR_DEVICE_INFO = "DeviceInfo_pro";
    public final static String VAR_USER_INFO = "UserInfo_pro";
    public final static String VAR_ALARMS_INFO = "AlarmsInfo_pro";
    public final static String VAR_INSTANT_MEASURE_INFO = "InstantMeasureInfo_pro";


    /**
     * Each operation has a start, a success and a failure notification name. The start name is
     * posted when the command is accepted, and one of the other two when the watch replies.
     */
    public final static String NOTIFICATION_SAVING_USERINFO = "SAVING_USERINFO";
    public final static String NOTIFICATION_SAVING_USERINFO_SUCCESS = "SAVING_USERINFO_SUCCESS";
    public final static String NOTIFICATION_SAVING_USERINFO_FAILED = "SAVING_USERINFO_FAILED";
    /**
     * Loaded from UserDefaults in onMainActivityCreated. While it is true, a user-info read in a
     * US locale forces Fahrenheit and imperial units once.
     */
    private boolean isUS_T_First = false;

    public final static String NOTIFICATION_REMOVING_DEVICE = "REMOVING_DEVICE";
    public final static String NOTIFICATION_REMOVING_DEVICE_SUCCESS = "REMOVING_DEVICE_SUCCESS";
    public final static String NOTIFICATION_REMOVING_DEVICE_FAILED = "REMOVING_DEVICE_FAILED";

    public final static String NOTIFICATION_SAVING_ALARMS = "SAVING_ALARMS";
    public final static String NOTIFICATION_SAVING_ALARMS_SUCCESS = "SAVING_ALARMS_SUCCESS";
    public final static String NOTIFICATION_SAVING_ALARMS_FAILED = "SAVING_ALARMS_FAILED";
    public final static String NOTIFICATION_READING_ALARMS = "READING_ALARMS";
    public final static String NOTIFICATION_READING_ALARMS_SUCCESS = "READING_ALARMS_SUCCESS";
    public final static String NOTIFICATION_READING_ALARMS_FAILED = "READING_ALARMS_FAILED";
    /**
     * Cleared while a dial image is being sent to or read from the watch. It is set again when the
     * transfer ends or fails, and also on a failed dial-initialize reply.
     */
    public static boolean isNotificationSteps=true;


    /**
     * Four worker threads run the GoogleFitSync uploads and the one-time installed-app scan, off
     * the callback and sync threads.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(4);

    /**
     * One-shot gate for readDataFromDevice. It is cleared when a sync starts and set back by
     * resetSyncFlag on activity start, connection, date change, device removal and destroy.
     */
    private boolean mNeedsSyncing = true;
    /**
     * Holds the watch time parsed from the last device-time reply, or the phone time when freshly
     * built. writeTime sends its bytes.
     */
    private BHDeviceDateModel deviceTimeInfo;
    /**
     * Decides whether enough time has passed to read history records again, and records when a
     * history sync finished.
     */
    private BHTimeStampManager mTimeStampManager;
    private boolean isBroadcast = false;
    private BHPlayControlHelper mPlayControlHelper;

    /**
     * Shared callback for every write and for the dial-image handshake, including
     * readInitializeMap, whose reply also lands here.
     */
    private final WritingCallback mWritingCallback = new WritingCallback();
    private class WritingCallback implements ICommandCallback {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            // A cmd_result of 0 is treated as success throughout. Any other value is logged and,
            // where a caller is waiting, reported as a failure.
            int operation = msg.what;
            byte cmd = (byte) msg.cmd;
            byte ex_cmd = (byte) msg.ext_cmd;
            byte cmd_result = (byte) msg.arg3;

            if (operation == BHCommands.OperationID_DeviceTime_WRITE) {
                if (cmd_result == 0) Logger.d("onCommandCallBack: 写入时间成功");
                else Logger.d("onCommandCallBack: 写入时间失败");
            } else if (operation == BHCommands.OperationID_WeatherInfo_WRITE) {
                if (cmd_result == 0) Logger.d("onCommandCallBack: 写入天气成功");
                else Logger.d("onCommandCallBack: 写入天气失败 : "+ cmd_result);
            } else if (operation == BHCommands.OperationID_UserInfo_WRITE) {
                if (cmd_result == 0) {
                    Logger.d("onCommandCallBack: 保存用户设置成功");
                    postNotificationWithName(NOTIFICATION_SAVING_USERINFO_SUCCESS, null);
                    // Only saveUserInfo sets tempUserInfo. Writes from the writeUser* methods
                    // therefore reach updateUserInfo with null, and it returns without notifying
                    // observers.
                    updateUserInfo(tempUserInfo);
                } else {
                    Logger.d("onCommandCallBack: 保存用户设置失败! cmd_result = " + cmd_result);
                    postNotificationWithName(NOTIFICATION_SAVING_USERINFO_FAILED, null);
                }
                // Cleared whatever the result, so a later reply cannot apply stale settings.
                tempUserInfo = null;
            } else if (operation == BHCommands.OperationID_Alarm_WRITE) {
                if (cmd_result == 0) {
                    if (isLog) Logger.d("onCommandCallBack: 保存闹钟成功");
                    postNotificationWithName(NOTIFICATION_SAVING_ALARMS_SUCCESS, null);
                    // Applies the bytes kept by saveAlarmsData, so the cached alarms and the
                    // preference change only after the watch accepts them.
                    updateAlarms(tempAlarmsBytes);
                } else {
                    if (isLog) Logger.d("onCommandCallBack: 保存闹钟失败! cmd_result = " + cmd_result);
                    postNotificationWithName(NOTIFICATION_SAVING_ALARMS_FAILED, null);
                }
                tempAlarmsBytes = null;
            }else if (operation ==BHCommands.OperationID_InitializeMap_WRITE){
                if (cmd_result != 0) {
                    isNotificationSteps = true;
                    Logger.d("读取 %s 失败：cmd_result = %d", CommandName.cmdToString(cmd, ex_cmd), cmd_result);
                }else if (cmd_result == 0){
                    // iDialCallbacks is reported only when a URL was given, which the
                    // four-argument readDeviceInitializeMap does.
                    if(baseMapUrl != null){
                        iDialCallbacks.onInitializeSuccessfully();
                    }
                    isNotificationSteps = false;
                    // readBin reloads baseMapBytes and zeroes position and count, so every
                    // transfer starts at the first byte.
                    readBin();
                    // The dial image is sent in 4096-byte packets
                    int size = baseMapBytes.length;
                    // Worked example: a 10,000-byte image gives ceil(10000/4096.0) = 3 packets.
                    // Packets 0 and 1 carry 4096 bytes each, and packet 2 carries the remaining
                    // 1808. A 1,000-byte image gives one packet, and since count 0 equals number-1
                    // it goes as a single 1000-byte packet. An empty image gives number 0, so
                    // localLen becomes 4096 and arraycopy throws.
                    int number = (int)Math.ceil(size/4096.0);
                    restLength=size;
                    if (count==number-1){
                        localLen=restLength;
                    }else{
                        localLen=4096;
                    }
                    byte[] localByte=new byte[localLen];
                    System.arraycopy(baseMapBytes,position,localByte,0,localLen);
                    // Initialize replies use ex_cmd -127, -126 and -125 for slots 1 to 3. Packet
                    // acknowledgements below use -124 to -122, and end replies -121 to -119, for
                    // the same slots. Any other value sends nothing.
                    switch (ex_cmd){
                        case -127:
                            BHUartBinder.getInstance().writeBaseMap(localByte,1,mWritingCallback);
                            break;
                        case -126:
                            BHUartBinder.getInstance().writeBaseMap(localByte,2,mWritingCallback);
                            break;
                        case -125:
                            BHUartBinder.getInstance().writeBaseMap(localByte,3,mWritingCallback);
                            break;
                    }
                }
            }else if (operation == 10){
                if (cmd_result == 0) {
                    Logger.d("onCommandCallBack: 底图包发送成功"+count);
                    // count, position and restLength move together. After the second 4096-byte
                    // packet of a 10,000-byte image they are 2, 8192 and 1808.
                    count++;
                    position+=localLen;
                    restLength-=localLen;
                    int number = (int)Math.ceil(baseMapBytes.length/4096.0);
                    DecimalFormat decimalFormat=new DecimalFormat("0.00");
                   if(baseMapUrl != null){
                       // Progress is given in percent with two decimals: after packet 1 of 3 the
                       // string is "33.33", and after packet 3 it is "100.00".
                       String m=decimalFormat.format((float)count/(float) number *100);
                       iDialCallbacks.onIDialCallbacks(m);
                   }

                    // Once count reaches the packet total, the offsets are zeroed and the end
                    // command for the same slot is sent. Its reply is handled under
                    // OperationID_BaseMap_End_WRITE.
                    if (count==number){
                        Logger.d("发送更换表盘完成"+count);
                        count=0;
                        position=0;
                        switch (ex_cmd){
                            case -124:
                                BHUartBinder.getInstance().writeBaseMapEnd(1,mWritingCallback);
                                break;
                            case -123:
                                BHUartBinder.getInstance().writeBaseMapEnd(2,mWritingCallback);
                                break;
                            case -122:
                                BHUartBinder.getInstance().writeBaseMapEnd(3,mWritingCallback);
                                break;
                        }
                        isNotificationSteps = true;
                    }else {

                        // The last packet takes whatever restLength remains; every earlier packet
                        // is exactly 4096 bytes.
                        if (count==number -1){
                            localLen=restLength;
                        }else{
                            localLen=4096;
                        }
                        byte[] localByte=new byte[localLen];
                        System.arraycopy(baseMapBytes,position,localByte,0,localLen);
                        switch (ex_cmd){
                            case -124:
                                BHUartBinder.getInstance().writeBaseMap(localByte,1,mWritingCallback);
                                break;
                            case -123:
                                BHUartBinder.getInstance().writeBaseMap(localByte,2,mWritingCallback);
                                break;
                            case -122:
                                BHUartBinder.getInstance().writeBaseMap(localByte,3,mWritingCallback);
                                break;
                        }
                    }
                }else if (cmd_result != 0) {
                    // A rejected packet abandons the transfer. The offsets return to zero and the
                    // initialize request for the same slot is sent again, so a later successful
                    // reply restarts from packet 0.
                    isNotificationSteps = true;
                    Logger.d("onCommandCallBack: 底图包发送失败 cmd_result = " + cmd_result);
                    if(baseMapUrl != null){
                        iDialCallbacks.onUpdateFile();
                    }
                    count = 0;
                    position=0;
                    switch (ex_cmd){
                        case -124:
                            BHUartBinder.getInstance().readInitializeMap(1,mWritingCallback);
                            break;
                        case -123:
                            BHUartBinder.getInstance().readInitializeMap(2,mWritingCallback);
                            break;
                        case -122:
                            BHUartBinder.getInstance().readInitializeMap(3,mWritingCallback);
                            break;
                    }
                }
            }else if (operation ==BHCommands.OperationID_BaseMap_End_WRITE){
                // All three slots report completion the same way; only the log text differs.
                if (cmd_result == 0) {
                    switch (ex_cmd) {
                        case -121:
                            if(baseMapUrl != null){
                                iDialCallbacks.onUpdateCompleted();
                            }
                            Logger.d("onCommandCallBack: 底图1发送成功");
                            break;
                        case -120:
                            if(baseMapUrl != null){
                                iDialCallbacks.onUpdateCompleted();
                            }
                            Logger.d("onCommandCallBack: 底图2发送成功");
                            break;
                        case -119:
                            if(baseMapUrl != null){
                                iDialCallbacks.onUpdateCompleted();
                            }
                            Logger.d("onCommandCallBack: 云表盘发送成功");
                            break;
                        default:
                            break;
                    }
                }else {
                    // A failed end reply only zeroes the offsets; no dial callback is reported on
                    // this path.
                    count = 0;
                    position=0;
                    Logger.d("onCommandCallBack: 底图发送失败! cmd_result = " + cmd_result);
                }
            } else if (operation == BHCommands.OperationID_UNBIND) {
                // Reply to an unbind command. Success runs the same cleanup as removeDevice.
                if (cmd_result == 0) {
                    Logger.d("onCommandCallBack: 解除绑定成功");
                    onRemoveDeviceSuccess();
                } else {
                    Logger.d("onCommandCallBack: 解除绑定失败! cmd_result = " + cmd_result);
                    postNotificationWithName(NOTIFICATION_REMOVING_DEVICE_FAILED, null);
                }
            }
        }
    }

    private final ReadingCallback mReadingCallback = new ReadingCallback();

    /**
     * Receives replies to read requests. Each branch checks cmd_result, parses the payload into
     * its model, then stores it or notifies observers. Failed user-info, alarm and device-info
     * reads also set the need-sync preference.
     */
    private class ReadingCallback implements ICommandCallback {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            int operation = msg.what;
            byte cmd = (byte) msg.cmd;
            byte ex_cmd = (byte) msg.ext_cmd;
            byte cmd_result = (byte) msg.arg3;
            byte[] data = (byte[]) msg.obj;

            // A missing payload ends handling before the operation is examined, so none of the
            // failure branches below runs for it.
            if (data == null) {
                Logger.d("onCommandCallBack: data is null !");
                return;
            }

            if (operation == BHCommands.OperationID_DeviceTime_READ) {
                if (cmd_result != 0) {
                    Logger.d("读取设备时间失败：cmd_result = %d", cmd_result);
                    return;
                }
                // Parsing must come first, because writeTimeIfNeeds compares the phone clock with
                // the time just stored in deviceTimeInfo.
                updateDeviceTime(data);
                writeTimeIfNeeds();
            } else if (operation == BHCommands.OperationID_UserInfo_READ) {
                if (cmd_result != 0) {
                    Logger.d("读取用户信息失败：cmd_result = %d", cmd_result);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                // Pending local setting changes take priority. They are written to the watch
                // before the read reply is applied, and the flag is cleared so this happens only
                // once.
                if (UserDefaults.isUpdateSetting(mContext)) {
                    BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getDataBytes(), mWritingCallback);
                    UserDefaults.setUpdateSetting(mContext, false);
                }
                updateUserInfo(data);
                // For a US locale, Fahrenheit and imperial units are forced while isUS_T_First
                // holds. That field is read in onMainActivityCreated, and both the field and the
                // preference are cleared here once the units have been forced.
                if (ProtocolUtils.isUS(mContext)) {
                    if (!userInfoExtension.isFahrenheit() || !userInfoExtension.isImperial()) {
                        if (isUS_T_First) {
                            userInfoExtension.setFahrenheitEnabled(true);
                            userInfoExtension.setImperialEnabled(true);
                            UserDefaults.setFirstUS_T(mContext, false);
                            isUS_T_First = false;
                            BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getDataBytes(), mWritingCallback);
                        }
                    }
                }
            } else if (operation == BHCommands.OperationID_Alarm_READ) {
                if (cmd_result != 0) {
                    Logger.d("读取闹钟信息失败：cmd_result = %d", cmd_result);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    postNotificationWithName(NOTIFICATION_READING_ALARMS_FAILED, null);
                    return;
                }
                postNotificationWithName(NOTIFICATION_READING_ALARMS_SUCCESS, null);
                updateAlarms(data);
            } else if (operation == BHCommands.OperationID_DeviceInfo_READ) {
                if (cmd_result != 0) {
                    Logger.d("读取设备信息失败：cmd_result = %d", cmd_result);
                    BHUserPreference.setNeedSyncUserinfo(mContext, true);
                    return;
                }
                updateDeviceInfo(data);
            }else if (operation == -118){
                if (cmd_result != 0) {
                    Logger.d("读取底图信息失败：cmd_result = %d", cmd_result);
                    // A refused read drops the partial buffer and restarts numbering at 0 for the
                    // next attempt.
                    packet_no = 0;
                    readBaseMapBytes = new byte[0];
                    isNotificationSteps = true;
                    return;
                }else if (cmd_result == 0){
                    isNotificationSteps = false;
                    Logger.logObject(" 接收到的表盘数据包" + packet_no / 4, StringUtils.bytesToHexString(data));
                    // Builds a fresh array with the earlier bytes first, followed by the new
                    // payload.
                    byte[] sys = new byte[data.length + readBaseMapBytes.length];
                    System.arraycopy(readBaseMapBytes, 0, sys, 0, readBaseMapBytes.length);
                    System.arraycopy(data,0,sys,readBaseMapBytes.length,data.length);
                    readBaseMapBytes = sys;
                    readBin();
                    // The expected length comes from baseMapBytes, which readBin loads from the
                    // current URL or bundled index, not from the watch. A 10,000-byte image gives
                    // 40. packet_no then steps 0, 4, ..., 36, so 10 requests are made, and the
                    // reply to request 36 finishes the read.
                    int number = (int)Math.ceil(baseMapBytes.length/256.0);
                    packet_no = packet_no+4;
                    if (packet_no <number){
                        ByteBuffer buffer = null;
                        buffer = ByteBuffer.allocate(16);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.putShort(toShort(packet_no));
                        buffer.flip();
                        byte[] arr = new byte[buffer.limit()];
                        buffer.get(arr);
                        buffer.clear();
                        // The device expects the packet number big-endian
                        byte[] packetNo = {arr[1], arr[0]};
                        switch (ex_cmd){
                            case -127:
                                BHUartBinder.getInstance().readBaseMap(packetNo,1,mReadingCallback);
                                break;
                            case -126:
                                BHUartBinder.getInstance().readBaseMap(packetNo,2,mReadingCallback);
                                break;
                            case -125:
                                BHUartBinder.getInstance().readBaseMap(packetNo,3,mReadingCallback);
                                break;
                        }
                    }else {
                        // On completion, saveFile writes the whole buffer to readDialPlate.bin,
                        // and the buffer is then emptied for the next read.
                        packet_no = 0;
                        isNotificationSteps = true;
                        Logger.d("onCommandCallBack: 读取表盘成功" );
                        saveFile(readBaseMapBytes);
                        readBaseMapBytes = new byte[0];
                    }
                }

            }else if (operation == BHCommands.OperationID_RecordsDate_READ) {
                // Lists the dates stored on the watch. updateFlashRecordsDate then requests each
                // date's missing sections.
                if (cmd_result != 0) {
                    Logger.d("读取Flash记录的日期信息失败：cmd_result = %d", cmd_result);
                    return;
                }
                updateFlashRecordsDate(data);
            } else if (operation == -117) {
                // Unlike the other branches, a failure here is only logged, and the payload is
                // still parsed and stored.
                if (cmd_result != 0) {
                    Logger.d("读取 %s 失败：cmd_result = %d", CommandName.cmdToString(cmd, ex_cmd), cmd_result);
                }
                updateInstantMeasure(data, ex_cmd);
            } else if (operation == -124) {
                // Sport-data replies. ex_cmd picks the data type and, for history records, the
                // sector.
                if (cmd_result != 0) {
                    Logger.d("读取 %s 失败：cmd_result = %d", CommandName.cmdToString(cmd, ex_cmd), cmd_result);
                    return;
                }
                // Today's records are 0x81 (-127) total, 0x82 steps, 0x83 sleep, 0x84 exercise and
                // 0x85 heart. These share their low nibbles with the history cases below, whose
                // high nibble runs from 0x9 to 0xF.
                switch (ex_cmd) {
                    case -127:
                        updateTodaySportTotalData(data, true);
                        break;
                    case -126:
                        updateTodayDetailStepData(data, true);
                        break;
                    case -125:
                        updateTodayDetailSleepData(data, true);
                        break;
                    case -124:
                        updateTodayDetailExerciseData(data, true);
                        break;
                    case -123:
                        updateTodayDetailHeartData(data, true);
                        break;

                    // History records: the high nibble selects the sector, the low nibble the data type
                    case -111:
                    case -95:
                    case -79:
                    case -63:
                    case -47:
                    case -31:
                    case -15:
                        // Total, step and heart history pass a fixed flag of 0x10.
                        // saveOldSportInfo consults the flag only for exercise records.
                        saveOldSportInfo("SportTotal", data, (byte) 0x10);
                        break;

                    case -110:
                    case -94:
                    case -78:
                    case -62:
                    case -46:
                    case -30:
                    case -14:
                        saveOldSportInfo("SportWalk", data, (byte) 0x10);
                        break;

                    case -107:
                    case -91:
                    case -75:
                    case -59:
                    case -43:
                    case -27:
                    case -11:
                        saveOldSportInfo("SportHeart", data, (byte) 0x10);
                        break;

                    case -109:
                    case -93:
                    case -77:
                    case -61:
                    case -45:
                    case -29:
                    case -13:
                        // The mask drops the top bit and the low type bits, leaving 0x10 for -109
                        // (0x93) up to 0x70 for -13 (0xF3).
                        byte mark = (byte) (ex_cmd & 0x7c);
                        saveOldSportInfo("SportSleep", data, mark);
                        break;

                    case -108:
                    case -92:
                    case -76:
                    case -60:
                    case -44:
                    case -28:
                    case -12:
                        // Exercise uses mask 0x7b the same way: -108 (0x94) gives 0x10, -92 (0xA4)
                        // gives 0x20 and -12 (0xF4) gives 0x70. saveOldSportInfo compares this
                        // mark with getTN of the listed date count.
                        mark = (byte) (ex_cmd & 0x7b);
                        saveOldSportInfo("SportExercise", data, mark);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private class NotifyIndicatorCallback implements IBHNotifyIndication {
        @Override
        public void onNotifyDataReceived(BHMessage msg) {
            byte cmd = (byte) msg.cmd;
            byte ex_cmd = (byte) msg.ext_cmd;
            byte[] data = (byte[]) msg.obj;

            if (cmd == -119 && ex_cmd == 0) {
                updateTodaySportTotalData(data, true);
            } else if (cmd == -121 && ex_cmd == 10) {
                endCall();
            }
        }
    }

    /**
     * User settings passed to saveUserInfo, held until the write reply arrives.
     */
    private BHUserInfo tempUserInfo;

    /**
     * Alarm bytes awaiting the watch's write acknowledgement; null when no alarm write is pending.
     */
    private byte[] tempAlarmsBytes;

    /**
     * Rebuilt by resumeData. writeWeatherFull sends its bytes only when it is not null.
     */
    public WeatherInfo weatherInfo;

    /**
     * Uses the context's global broadcast, unlike sendBroadcast, which stays inside the app
     * process.
     */
    private void sendPhotoBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        mContext.sendBroadcast(intent);
    }

    private BHGpsTypeData gpsTypeData = new BHGpsTypeData();

    /**
     * Created lazily on the first music-control request, using the application context set by
     * init.
     */
    private BHPlayControlHelper getPlayControlHelper() {
        if (mPlayControlHelper == null) {
            mPlayControlHelper = new BHPlayControlHelper(mContext);
        }
        return mPlayControlHelper;
    }

    /**
     * Ends the current phone call when the watch asks for it. From Android 9 it uses
     * TelecomManager, which requires the ANSWER_PHONE_CALLS permission. Earlier versions reach
     * getITelephony through reflection, and any failure there is caught and printed.
     */
    private void endCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.endCall();
            }
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                Class<TelephonyManager> ct = TelephonyManager.class;

                Method m1 = ct.getDeclaredMethod("getITelephony");

                m1.setAccessible(true);

                Object iTelephony = m1.invoke(tm);

                Method m3 = iTelephony.getClass().getMethod("endCall");

                m3.setAccessible(true);
                m3.invoke(iTelephony);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches the three GPS actions; it is used only with LocalBroadcastManager.
     */
    private static IntentFilter getGpsIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_GPS_OPEN);
        intentFilter.addAction(NOTIFICATION_GPS_STOP);
        intentFilter.addAction(NOTIFICATION_GPS_CANCEL);
        return intentFilter;
    }

    /**
     * Receivers must use this pair, since the GPS actions are sent locally and a receiver
     * registered on a Context would not see them.
     */
    public static void registerGpsReceiver(Context context, BHGpsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, getGpsIntentFilter());
    }

    public static void unregisterGpsReceiver(Context context, BHGpsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
    public void readDeviceInfo() {
    }


    /**
     * Must run before anything else. It stores the application context, so the singleton keeps no
     * Activity alive, creates the timestamp manager and seeds the default settings row.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mTimeStampManager = new BHTimeStampManager(mContext);
        initSettingData();
    }


    /**
     * Reads the US first-run flag, registers the date, weather and BLE receivers, and installs
     * itself as the notify listener. It then starts the alarm task manager, reloads cached data on
     * a background thread, and schedules the first reconnect check two minutes later.
     */
    public void onMainActivityCreated() {
        isUS_T_First = UserDefaults.isFirstUS_T(mContext);
        mContext.registerReceiver(dateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());
        mContext.registerReceiver(weatherChangedReceiver, BHWeatherTask.getWeatherChangedFilter());
        mContext.registerReceiver(bleReceiver,new IntentFilter(ACTION_BLE_133_SERVICE));
        Logger.d("注册天气");
        BHUartBinder.getInstance().setNotifyListener(this);
        BHAlarmTaskManager.getInstance(mContext).start();
        resumeData();
        TimerHandler.postDelayed(myTimerRun, 60000*2);
    }

    /**
     * Re-arms the sync gate and syncs without touching the device time. appName is excluded from
     * the first installed-app scan.
     */
    public void onMainActivityStart(final String appName) {
        Logger.d("onMainActivityStart: YES.");

        resetSyncFlag();
        readDataFromDevice(false,appName);
    }

    public void onMainActivityStop() {
        if (isLog) Logger.d("onMainActivityStop: YES.");
        // isBroadcast is cleared here and set again on the next connection.
        isBroadcast = false;
    }

    /**
     * Unregisters the receivers that onMainActivityCreated registered; without that earlier call,
     * unregisterReceiver throws IllegalArgumentException. It also re-arms the sync gate, resets
     * the today-sync timestamp, stops the alarm task manager and cancels the reconnect timer.
     */
    public void onMainActivityDestroy() {
        if (isLog) Logger.d("onMainActivityDestroy: YES");
        mContext.unregisterReceiver(dateChangedReceiver);
        mContext.unregisterReceiver(weatherChangedReceiver);
        mContext.unregisterReceiver(bleReceiver);

        resetSyncFlag();
        resetSyncTimeStamp();

        BHAlarmTaskManager.getInstance(mContext).stop();
        TimerHandler.removeCallbacks(myTimerRun);
    }

    /**
     * Drops all five today caches and re-arms the sync gate. It then refills the caches from
     * whatever the database holds for the new date.
     */
    private void onDateChanged() {
        todayTotalInfo = null;
        todayStepsInfo = null;
        todayHeartRateInfo = null;
        todayExerciseInfo = null;
        todaySleepInfo = null;
        resetSyncFlag();
        resumeTodaySportInfoFromDB();
    }

    /**
     * Records the connected device, then syncs on a fresh thread with read_device_time true, so
     * the watch clock is written or checked on every connection.
     */
    void onConnectDevice(final String deviceAddress, final String deviceName) {
        deviceInfoExtension.onDeviceConnected(mContext, deviceAddress, deviceName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false until updateDeviceInfo parses a device-info reply.
                ProtocolUtils.isObtainModel = false;
                Logger.d("ProtocolUtils.isObtainModel = false");

                BHUartBinder.getInstance().setNotifyListener(BHDataManager.this);
                resetSyncFlag();
                isBroadcast = true;
                readDataFromDevice(true, "");
            }
        }).start();
    }

    /**
     * Runs off the calling thread. Each model is created or restored only if it is still null,
     * except weatherInfo and deviceTimeInfo, which are always rebuilt.
     */
    private void resumeData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deviceTimeInfo = new BHDeviceDateModel(mContext);
                if (userInfoExtension == null) {
                    userInfoExtension = new BHUserInfo();
                }
                BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());
                if (deviceInfoExtension == null) {
                    deviceInfoExtension = BHDeviceInfoExtension.newInstance(mContext);
                }
                weatherInfo = new WeatherInfo(mContext);
                if (alarmsInfo == null) {
                    alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext);
                }
                if (instantMeasureBloodInfo == null) {
                    instantMeasureBloodInfo = BHInstantMeasureBloodInfo.resumeFromPreference(mContext);
                }
                resumeTodaySportInfoFromDB();
            }
        }).start();
    }

    /**
     * Loads today's five sections by today's date key with refreshUI false, so the caches fill
     * without writing the same rows back or notifying observers. A missing section is only logged,
     * and its cache keeps its previous value.
     */
    private void resumeTodaySportInfoFromDB() {
        BHSQLiteOpenHelper sql = BHSQLiteOpenHelper.getInstance(mContext);
        byte[] data;

        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        data = sql.readSportInfo(today, "SportTotal");
        if (data != null) {
            updateTodaySportTotalData(data, false);
        } else {
            if (isLog) Logger.d("数据库中没有当天运动总数据");
        }

        data = sql.readSportInfo(today, "SportWalk");
        if (data != null) {
            updateTodayDetailStepData(data, false);
        } else {
            if (isLog) Logger.d("数据库中没有当天步数详细数据");
        }

        data = sql.readSportInfo(today, "SportHeart");
        if (data != null) {
            updateTodayDetailHeartData(data, false);
        } else {
            if (isLog) Logger.d("数据库中没有当天心率详细数据");
        }

        data = sql.readSportInfo(today, "SportExercise");
        if (data != null) {
            updateTodayDetailExerciseData(data, false);
        } else {
            if (isLog) Logger.d("数据库中没有当天训练详细数据");
        }

        data = sql.readSportInfo(today, "SportSleep");
        if (data != null) {
            updateTodayDetailSleepData(data, false);
        } else {
            if (isLog) Logger.d("数据库中没有当天睡眠详细数据");
        }
    }

    private void resetSyncFlag() {
        mNeedsSyncing = true;
    }

    private void resetSyncTimeStamp() {
        // Does nothing before init has created the manager.
        if (mTimeStampManager != null) mTimeStampManager.resetSyncTodayTime();
    }

    /**
     * Writes the phone time only when the watch differs by more than a minute.
     */
    public void syncingTime() {
        writeTimeIfNeeds();
    }
    /**
     * Language changes reuse writeUserMyInfo.
     */
    public void syncingLanguage() {
        writeUserMyInfo();
    }
    /**
     * Runs the full sync: time, weather, user settings, today's sport, heart and sleep data, and
     * history when it is due. Locking on this and clearing mNeedsSyncing first means concurrent
     * callers, such as the connect thread and activity start, trigger it only once per reset.
     */
    private void readDataFromDevice(boolean read_device_time, String appName) {
        synchronized (this) {
            // A pending GPS request that is still valid blocks the sync. The gate stays set, so
            // the next call can run it.
            if (mWaitingAction != null && mWaitingAction.isValid()) return;
            if (this.mNeedsSyncing) {
                this.mNeedsSyncing = false;

                if (isLog) Logger.d(" #### 开始从手环读取数据");
                // The first time through while isSyncTime is true (its default), the phone time is
                // written unconditionally. Afterwards the watch time is read, and it is rewritten
                // only if it is more than a minute off.
                if (read_device_time) {
                    if (UserDefaults.get("isSyncTime", true, mContext)) {
                        writeTime();
                        UserDefaults.put("isSyncTime", false, mContext);
                    } else {
                        readDeviceTime();
                    }
                }

                // Weather is pushed only when a device weather record is stored under that
                // preference key.
                WeatherData deviceWeather = (WeatherData) UserDefaults.getBean(mContext, "SHP_KEY_NEW_DEVICE_WEATHER");
                if (deviceWeather != null) {
                    writeWeatherFull();
                }

                if (userInfoExtension == null) {
                    userInfoExtension = new BHUserInfo();
                }
                BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());
                readUserInfo();
                readSportData();
                readTodayHeartRateInfo();
                readTodaySleepInfo();

                // History is read only when the timestamp manager says the interval has passed.
                // The record-date reply then drives the per-date reads.
                if (mTimeStampManager.isNeedReadOldSport()) {
                    SynchronizeHelper.isSynchronize = true;
                    BHUartBinder.getInstance().readFlashRecordDate(mReadingCallback);
                } else {
                    Logger.d(" #### 距离上次读取历史数据时间未超过设置间隔");
                }

                // The installed-app scan runs once, while the first-upload flag is set, on the
                // pool rather than the sync thread.
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (UserDefaults.isFirstUpload(mContext)) {
                            getAppList(appName);
                            UserDefaults.setFirstUpload(mContext, false);
                        }
                    }
                });
            }
        }
    }


    /**
     * Each writeUser* method sends one subset of userInfoExtension's settings with the shared
     * write callback. Only this one creates a default BHUserInfo when none exists, so the others
     * need resumeData or a sync to have run. None of them sets tempUserInfo, so their replies post
     * success without an observer update.
     */
    public void writeUserMyInfo() {
        if (userInfoExtension == null) userInfoExtension = new BHUserInfo();
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getMyDataBytes(), mWritingCallback);
    }

    public void writeUserMsgInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getMsgDataBytes(), mWritingCallback);
    }

    public void writeUserCallInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getCallDataBytes(), mWritingCallback);
    }

    public void writeUserUnitInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getUnitDataBytes(), mWritingCallback);
    }

    public void writeUserFormatInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getFormatDataBytes(), mWritingCallback);
    }

    public void writeUserHrInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getHrDataBytes(), mWritingCallback);
    }

    public void writeUserSreachInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getSreachDataBytes(), mWritingCallback);
    }

    public void writeUserSedentarinessInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getSedentarinessDataBytes(), mWritingCallback);
    }

    public void writeUserMedicineInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getMedicineDataBytes(), mWritingCallback);
    }

    public void writeUserDrinkInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getDrinkDataBytes(), mWritingCallback);
    }

    public void writeUserPalmingInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getPalmingDataBytes(), mWritingCallback);
    }

    public void writeUserSportHrInfo() {
        BHUartBinder.getInstance().writeUserInfo(userInfoExtension.getSportHrDataBytes(), mWritingCallback);
    }

    public void readSportData() {
        // The argument 0 asks for today's record; analyzeSyncOldSportInfo passes a sector value to
        // read history.
        BHUartBinder.getInstance().readSportTotalCurr((byte) 0, mReadingCallback);
    }

    public void readDeviceTime() {
        BHUartBinder.getInstance().readDeviceTime(mReadingCallback);
    }

    public void readUserInfo() {
        BHUartBinder.getInstance().readUserInfo(mReadingCallback);
        // Also requests the device model with the same callback; that reply is matched by its own
        // operation code.
        BHUartBinder.getInstance().readDeviceModel(mReadingCallback);
    }

    public void readMearsureHistory(int type) {
        BHUartBinder.getInstance().readTestHrBPSpOHistory(type, mReadingCallback);
    }

    public void readAlarmsInfo() {
        BHUartBinder.getInstance().readAlarmsInfo(mReadingCallback);
    }

    public void readTodayStepsInfo() {
        BHUartBinder.getInstance().readStepDetailCurr((byte) 0, mReadingCallback);
    }

    public void readTodayExerciseInfo() {
        BHUartBinder.getInstance().readExerciseCurr((byte) 0, mReadingCallback);
    }

    public void readTodayHeartRateInfo() {
        BHUartBinder.getInstance().readHeartCurr((byte) 0, mReadingCallback);
    }

    public void readTodaySleepInfo() {
        BHUartBinder.getInstance().readSleepCurr((byte) 0, mReadingCallback);
    }

    public void readHandMeasureInfo(int type) {
        BHUartBinder.getInstance().readHandMeasure(type, mReadingCallback);
    }

    public void writeTime() {
        // Does nothing until deviceTimeInfo exists, which resumeData or a device-time read
        // provides.
        if (deviceTimeInfo != null)
            BHUartBinder.getInstance().writeDeviceTime(deviceTimeInfo.getBytes(), mWritingCallback);
    }

    public void writeWeatherFull() {
        if (weatherInfo != null) {
            BHUartBinder.getInstance().writeDeviceWeatherInfo(weatherInfo.getDataBytes(), mWritingCallback);
        }
    }


    private void writeTimeIfNeeds() {
        if (isNeedSyncDeviceTime()) {
            writeTime();
        }
    }

    public void writeAgpsOpen(byte type) {
        // Tells the watch that assisted GPS for the given sport type is on (this method) or off
        // (writeAgpsClose).
        BHUartBinder.getInstance().writeSportAgpsState(true, type, mWritingCallback);
    }

    public void writeAgpsClose(byte type) {
        BHUartBinder.getInstance().writeSportAgpsState(false, type, mWritingCallback);
    }

    private void updateDeviceTime(byte[] data) {
        if (deviceTimeInfo == null) deviceTimeInfo = new BHDeviceDateModel(mContext);
        deviceTimeInfo.parseWithBytes(data);
        // Observers of OBSERVABLE_VAR_DEVICETIME receive the updated model.
        didSetKVO(OBSERVABLE_VAR_DEVICETIME, deviceTimeInfo);
    }

    private void updateDeviceInfo(byte[] data) {
        // Parses into the stored device info, sets ProtocolUtils.isObtainModel, persists the
        // model, then notifies observers.
        deviceInfoExtension.getDeviceInfo().parseWithBytes(data);
        ProtocolUtils.isObtainModel=true;
        Logger.d("ProtocolUtils.isObtainModel = true");
        deviceInfoExtension.saveToPreference(mContext);

        didSetKVO(VAR_DEVICE_INFO, deviceInfoExtension);
    }

    /**
     * The 12-hour flag is taken from userInfoExtension before the reply is handled. The reply goes
     * into a new BHUserReceiveInfo, which is restored, parsed and switched in that order.
     * Observers receive userInfoExtension, not the parsed object.
     */
    private void updateUserInfo(byte[] data) {
        BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());
        BHUserReceiveInfo info = new BHUserReceiveInfo();
        info.resumeFromPreference(mContext, data);
        info.parseWithBytes(data);
        info.switchState();

        didSetKVO(VAR_USER_INFO, userInfoExtension);
    }

    /**
     * Called after a confirmed write. A null argument, which happens for writes not started by
     * saveUserInfo, skips the notification.
     */
    private void updateUserInfo(BHUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        BHTimeSystem.getInstance().setIs12HourSystem(userInfoExtension.is12HourSystem());
        didSetKVO(VAR_USER_INFO, userInfoExtension);
    }

    /**
     * Stores one finished measurement pushed by the watch. ex_cmd -124 saves a heart rate and -123
     * an SpO2 value, both from the parsed Max; -122 saves a blood-pressure pair from Max and Min.
     */
    private void updateOnceHeartBlood(byte[] data, byte ex_cmd) {
        OnceDetectionInfo onceDetectionInfo = new OnceDetectionInfo();
        onceDetectionInfo.parseWithBuffer(data);
        // A record with zero month, day, hour and minute is discarded without saving or notifying,
        // although the caller still posts its end key.
        if (onceDetectionInfo.month == 0 && onceDetectionInfo.day == 0
                && onceDetectionInfo.hour == 0 && onceDetectionInfo.minute == 0){
            return;
        }

        if (ex_cmd == -124) {
            MeasureHRInfo measureHRInfo = new MeasureHRInfo();
            measureHRInfo.year = onceDetectionInfo.year;
            measureHRInfo.month = onceDetectionInfo.month;
            measureHRInfo.day = onceDetectionInfo.day;
            measureHRInfo.hour = onceDetectionInfo.hour;
            measureHRInfo.minute = onceDetectionInfo.minute;
            measureHRInfo.heartRate = onceDetectionInfo.Max;

            measureHRInfo.save();
        }else if (ex_cmd == -123) {
            MeasureSPOInfo measureSPOInfo = new MeasureSPOInfo();
            measureSPOInfo.year = onceDetectionInfo.year;
            measureSPOInfo.month = onceDetectionInfo.month;
            measureSPOInfo.day = onceDetectionInfo.day;
            measureSPOInfo.hour = onceDetectionInfo.hour;
            measureSPOInfo.minute = onceDetectionInfo.minute;
            measureSPOInfo.spo2 = onceDetectionInfo.Max;

            measureSPOInfo.save();
        }else if (ex_cmd == -122) {
            MeasureBloodInfo measureBloodInfo = new MeasureBloodInfo();
            measureBloodInfo.year = onceDetectionInfo.year;
            measureBloodInfo.month = onceDetectionInfo.month;
            measureBloodInfo.day = onceDetectionInfo.day;
            measureBloodInfo.hour = onceDetectionInfo.hour;
            measureBloodInfo.minute = onceDetectionInfo.minute;
            measureBloodInfo.bloodMax = onceDetectionInfo.Max;
            measureBloodInfo.bloodMin = onceDetectionInfo.Min;

            measureBloodInfo.save();
        }

        didSetKVO(VAR_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
    }

    /**
     * Parses a measurement-history reply into instantMeasureBloodInfo and copies new entries into
     * the LitePal table for their kind: -125 blood pressure, -127 heart rate, -126 SpO2.
     */
    private void updateInstantMeasure(byte[] data, byte ex_cmd) {
        if (instantMeasureBloodInfo == null) instantMeasureBloodInfo = new BHInstantMeasureBloodInfo();
        instantMeasureBloodInfo.parseWithBytes(data, ex_cmd);

        // Only records newer than the latest stored one are saved
        if (ex_cmd == -125){
            // The reference is the row with the highest id, the one saved last. The loops save
            // from the list's end back to index 0, so when index 0's record is saved, it becomes
            // that row.
            MeasureBloodInfo bloodInfo = LitePal.order("id desc").findFirst(MeasureBloodInfo.class);
            if (bloodInfo == null) {
                ArrayList<BHInstantMeasureBloodInfo.BloodItem> blood = instantMeasureBloodInfo.bloodItems;
                for (int i = blood.size()-1; i>=0; i--){
                    MeasureBloodInfo saveBlood = new MeasureBloodInfo();
                    int outYear = UInt16.toInt(blood.get(i).year);
                    // Entries whose year is outside 2010 to 2100, such as 0 or 2101, are skipped.
                    if (outYear >= 2010 && outYear <= 2100){
                        saveBlood.year = UInt16.toInt(blood.get(i).year);
                        saveBlood.month = UInt8.toInt(blood.get(i).month);
                        saveBlood.day = UInt8.toInt(blood.get(i).day);
                        saveBlood.hour = UInt8.toInt(blood.get(i).hour);
                        saveBlood.minute = UInt8.toInt(blood.get(i).minute);
                        saveBlood.bloodMax = UInt8.toInt(blood.get(i).bloodMax);
                        saveBlood.bloodMin = UInt8.toInt(blood.get(i).bloodMin);

                        saveBlood.save();
                    }
                }
            } else {
                long lastBloodTime = TimeUtils.dateFromLong(bloodInfo.year, bloodInfo.month, bloodInfo.day, bloodInfo.hour, bloodInfo.minute);
                ArrayList<BHInstantMeasureBloodInfo.BloodItem> blood = instantMeasureBloodInfo.bloodItems;
                for (int i = blood.size()-1; i>=0; i--){
                    int outYear = UInt16.toInt(blood.get(i).year);
                    // The comparison is strict, so an entry at the same minute as the reference
                    // row is not saved again.
                    if ( outYear >= 2010 && outYear <= 2100 && TimeUtils.dateFromLong(outYear, UInt8.toInt(blood.get(i).month), UInt8.toInt(blood.get(i).day), UInt8.toInt(blood.get(i).hour), UInt8.toInt(blood.get(i).minute)) > lastBloodTime){
                        MeasureBloodInfo saveBlood = new MeasureBloodInfo();
                        saveBlood.year = UInt16.toInt(blood.get(i).year);
                        saveBlood.month = UInt8.toInt(blood.get(i).month);
                        saveBlood.day = UInt8.toInt(blood.get(i).day);
                        saveBlood.hour = UInt8.toInt(blood.get(i).hour);
                        saveBlood.minute = UInt8.toInt(blood.get(i).minute);
                        saveBlood.bloodMax = UInt8.toInt(blood.get(i).bloodMax);
                        saveBlood.bloodMin = UInt8.toInt(blood.get(i).bloodMin);

                        saveBlood.save();
                    }
                }
            }
        }else if (ex_cmd == -127){
            MeasureHRInfo hrInfo = LitePal.order("id desc").findFirst(MeasureHRInfo.class);
            if (hrInfo == null) {
                ArrayList<BHInstantMeasureBloodInfo.HeartItem> blood = instantMeasureBloodInfo.heartItems;
                for (int i = blood.size()-1; i>=0; i--){
                    MeasureHRInfo saveBlood = new MeasureHRInfo();
                    int outYear = UInt16.toInt(blood.get(i).year);
                    if (outYear >= 2010 && outYear <= 2100){
                        saveBlood.year = UInt16.toInt(blood.get(i).year);
                        saveBlood.month = UInt8.toInt(blood.get(i).month);
                        saveBlood.day = UInt8.toInt(blood.get(i).day);
                        saveBlood.hour = UInt8.toInt(blood.get(i).hour);
                        saveBlood.minute = UInt8.toInt(blood.get(i).minute);
                        saveBlood.heartRate = UInt8.toInt(blood.get(i).heartRate);

                        saveBlood.save();
                    }
                }
            } else {
                long lastBloodTime = TimeUtils.dateFromLong(hrInfo.year, hrInfo.month, hrInfo.day, hrInfo.hour, hrInfo.minute);
                ArrayList<BHInstantMeasureBloodInfo.HeartItem> blood = instantMeasureBloodInfo.heartItems;
                for (int i = blood.size()-1; i>=0; i--){
                    int outYear = UInt16.toInt(blood.get(i).year);
                    if ( outYear >= 2010 && outYear <= 2100 && TimeUtils.dateFromLong(outYear, UInt8.toInt(blood.get(i).month), UInt8.toInt(blood.get(i).day), UInt8.toInt(blood.get(i).hour), UInt8.toInt(blood.get(i).minute)) > lastBloodTime){
                        MeasureHRInfo saveBlood = new MeasureHRInfo();
                        saveBlood.year = UInt16.toInt(blood.get(i).year);
                        saveBlood.month = UInt8.toInt(blood.get(i).month);
                        saveBlood.day = UInt8.toInt(blood.get(i).day);
                        saveBlood.hour = UInt8.toInt(blood.get(i).hour);
                        saveBlood.minute = UInt8.toInt(blood.get(i).minute);
                        saveBlood.heartRate = UInt8.toInt(blood.get(i).heartRate);

                        saveBlood.save();
                    }
                }
            }
        }else if (ex_cmd == -126){
            MeasureSPOInfo spoInfo = LitePal.order("id desc").findFirst(MeasureSPOInfo.class);
            if (spoInfo == null) {
                // SpO2 entries use the HeartItem type, and their value comes from its heartRate
                // field.
                ArrayList<BHInstantMeasureBloodInfo.HeartItem> blood = instantMeasureBloodInfo.spo2Items;
                for (int i = blood.size()-1; i>=0; i--){
                    MeasureSPOInfo saveBlood = new MeasureSPOInfo();
                    int outYear = UInt16.toInt(blood.get(i).year);
                    if (outYear >= 2010 && outYear <= 2100){
                        saveBlood.year = UInt16.toInt(blood.get(i).year);
                        saveBlood.month = UInt8.toInt(blood.get(i).month);
                        saveBlood.day = UInt8.toInt(blood.get(i).day);
                        saveBlood.hour = UInt8.toInt(blood.get(i).hour);
                        saveBlood.minute = UInt8.toInt(blood.get(i).minute);
                        saveBlood.spo2 = UInt8.toInt(blood.get(i).heartRate);

                        saveBlood.save();
                    }
                }
            }else {
                long lastBloodTime = TimeUtils.dateFromLong(spoInfo.year, spoInfo.month, spoInfo.day, spoInfo.hour, spoInfo.minute);
                ArrayList<BHInstantMeasureBloodInfo.HeartItem> blood = instantMeasureBloodInfo.spo2Items;
                for (int i = blood.size()-1; i>=0; i--){
                    int outYear = UInt16.toInt(blood.get(i).year);
                    if ( outYear >= 2010 && outYear <= 2100 && TimeUtils.dateFromLong(outYear, UInt8.toInt(blood.get(i).month), UInt8.toInt(blood.get(i).day), UInt8.toInt(blood.get(i).hour), UInt8.toInt(blood.get(i).minute)) > lastBloodTime){
                        MeasureSPOInfo saveBlood = new MeasureSPOInfo();
                        saveBlood.year = UInt16.toInt(blood.get(i).year);
                        saveBlood.month = UInt8.toInt(blood.get(i).month);
                        saveBlood.day = UInt8.toInt(blood.get(i).day);
                        saveBlood.hour = UInt8.toInt(blood.get(i).hour);
                        saveBlood.minute = UInt8.toInt(blood.get(i).minute);
                        saveBlood.spo2 = UInt8.toInt(blood.get(i).heartRate);

                        saveBlood.save();
                    }
                }
            }
        }

        // Observers are notified even when no row was added.
        didSetKVO(VAR_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
    }

    private void updateAlarms(byte[] data) {
        // A null cache is created first; the alarms are then parsed, persisted to preferences, and
        // announced to observers.
        if (alarmsInfo == null) alarmsInfo = new BHAlarmsInfo();
        alarmsInfo.parseWithBytes(data);
        alarmsInfo.saveToPreference(mContext);
        didSetKVO(VAR_ALARMS_INFO, alarmsInfo);
    }

    /**
     * Parses the total-sport record into todayTotalInfo. With refreshUI true it also stores the
     * bytes and notifies observers.
     */
    private void updateTodaySportTotalData(byte[] data, boolean refreshUI) {
        if (todayTotalInfo == null) {
            todayTotalInfo = new BHTotalSportInfo();
        }
        todayTotalInfo.parseWithBytes(data);

        // refreshUI is false when reloading from the database, so the same bytes are not written
        // back.
        if (!refreshUI) return;

        // The key comes from the record's own date, not the phone's, so a reply for another day is
        // filed under that day.
        String key = BHSQLiteOpenHelper.formatDateStr(todayTotalInfo.year, todayTotalInfo.month, todayTotalInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportTotal", key, data);
        didSetKVO(VAR_TODAY_TOTAL, todayTotalInfo);

    }

    private void updateTodayDetailStepData(byte[] data, boolean refreshUI) {
        if (todayStepsInfo == null) {
            todayStepsInfo = new BHStepsInfo();
        }
        todayStepsInfo.parseWithBytes(data);
        if (!refreshUI) return;

        String key = BHSQLiteOpenHelper.formatDateStr(todayStepsInfo.year, todayStepsInfo.month, todayStepsInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportWalk", key, data);
        didSetKVO(VAR_TODAY_STEPS, todayStepsInfo);

        // Runs only with granted OAuth permission and the user's opt-in. The task clears steps,
        // distance and calories from TimeUtils.formatTime of the record's date up to now, waits
        // one second, then uploads the hourly values of each.
        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // todayStepsInfo is read when the task runs, so if a newer reply was parsed in
                    // the meantime, that one is uploaded.
                    long dateTime = TimeUtils.formatTime(todayStepsInfo.year, todayStepsInfo.month, todayStepsInfo.day);
                    GoogleFitSync.getInstance().deleteStepData(dateTime, System.currentTimeMillis());
                    GoogleFitSync.getInstance().deleteDistanceData(dateTime, System.currentTimeMillis());
                    GoogleFitSync.getInstance().deleteCalories(dateTime, System.currentTimeMillis());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    GoogleFitSync.getInstance().insertStepData(todayStepsInfo.getHourStepsArray(), dateTime);
                    GoogleFitSync.getInstance().insertDistanceData(getHourDistance(todayStepsInfo.distanceData), dateTime);
                    GoogleFitSync.getInstance().insertCaloriesData(getHourCalories(todayStepsInfo.caloriesData), dateTime);
                }
            });
        }

    }

    private void updateTodayDetailHeartData(byte[] data, boolean refreshUI) {
        if (todayHeartRateInfo == null) {
            todayHeartRateInfo = new BHHeartInfo();
        }
        todayHeartRateInfo.parseWithBytes(data);
        if (!refreshUI) return;

        String key = BHSQLiteOpenHelper.formatDateStr(todayHeartRateInfo.year, todayHeartRateInfo.month, todayHeartRateInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportHeart", key, data);
        didSetKVO(VAR_TODAY_HEART_RATE, todayHeartRateInfo);

        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    long dateTime = TimeUtils.formatTime(todayHeartRateInfo.year, todayHeartRateInfo.month, todayHeartRateInfo.day);
                    // A record whose day starts after the current time is not uploaded.
                    if (dateTime > System.currentTimeMillis()) return;
                    GoogleFitSync.getInstance().deleteHeartRate(dateTime, System.currentTimeMillis());
                    GoogleFitSync.getInstance().insertHeartRateData(todayHeartRateInfo.getStaticHearts(), dateTime);
                }
            });
        }
    }

    private void updateTodayDetailSleepData(byte[] data, boolean refreshUI) {
        if (todaySleepInfo == null) {
            todaySleepInfo = new BHSleepInfo();
        }
        todaySleepInfo.parseWithBytes(data);
        if (!refreshUI) return;

        String key = BHSQLiteOpenHelper.formatDateStr(todaySleepInfo.year, todaySleepInfo.month, todaySleepInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportSleep", key, data);
        didSetKVO(VAR_TODAY_SLEEP, todaySleepInfo);

        if (GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Start and end are built on the record's date from its start and end hour and
                    // minute fields.
                    long startTime = TimeUtils.dateFromLong(todaySleepInfo.year, todaySleepInfo.month, todaySleepInfo.day
                            , todaySleepInfo.startHour, todaySleepInfo.startMinute);
                    long endTime = TimeUtils.dateFromLong(todaySleepInfo.year, todaySleepInfo.month, todaySleepInfo.day
                            , todaySleepInfo.endHour, todaySleepInfo.endMinute);
                    // Sleep that started before midnight began on the previous day
                    if (startTime > endTime) {
                        startTime -= TimeUtils.ONE_DAY_MILLISECOND;
                    }

                    // Only a session of positive length that ends after TimeUtils.fixationTime()
                    // is uploaded.
                    if (endTime > startTime && endTime > TimeUtils.fixationTime()) {
                        GoogleFitSync.getInstance().insertSleepSessionData(startTime, endTime);
                    }
                }
            });
        }
    }

    /**
     * Exercise uses parseWithData rather than parseWithBytes. Otherwise it follows the same cache,
     * store and notify pattern, without a GoogleFitSync upload.
     */
    private void updateTodayDetailExerciseData(byte[] data, boolean refreshUI) {
        if (todayExerciseInfo == null) {
            todayExerciseInfo = new BHExerciseInfo();
        }
        todayExerciseInfo.parseWithData(data);
        if (!refreshUI) return;

        if (isLog) Logger.d(" #### 训练数据: %d", todayExerciseInfo.exerciseLength);
        String key = BHSQLiteOpenHelper.formatDateStr(todayExerciseInfo.year, todayExerciseInfo.month, todayExerciseInfo.day);
        BHSQLiteOpenHelper.getInstance(mContext).insertTodaySportInfo("SportExercise", key, data);
        didSetKVO(VAR_TODAY_EXERCISE, todayExerciseInfo);
    }

    /**
     * Dates reported by the last record-date reply. Its size is used later to recognise the
     * exercise record that completes a history sync.
     */
    private ArrayList<BHStoreDateItem> list = new ArrayList<BHStoreDateItem>();
    /**
     * Replaces list, then, for each reported date, reads the stored flag and requests the sections
     * still missing. synchronized keeps two replies from interleaving their list rebuilds.
     */
    private synchronized void updateFlashRecordsDate(byte[] data) {
        BHStoreDateInfo info = new BHStoreDateInfo();
        info.parseWithBytes(data);
        int total = 0;
        try {
            total = info.recordItemArrayList.size();
            list = new ArrayList<BHStoreDateItem>();
            for (int i = 0; i < total; i++) {
                BHStoreDateItem item = info.recordItemArrayList.get(i);
                list.add(item);
                String key = BHSQLiteOpenHelper.formatDateStr(item.recordYear, item.recordMonth, item.recordDay);
                byte flag = BHSQLiteOpenHelper.getInstance(mContext).queryRecordFlag(key);
                analyzeSyncOldSportInfo(item, flag);
            }
        } catch (Exception e) {
            // An exception stops processing of the remaining dates, and list keeps only the items
            // added so far.
            e.printStackTrace();
        }
    }

    /**
     * Each of the five sections is checked separately against the date's flag, so a partly stored
     * date gets only its missing reads. All of them are addressed by getTN of the item's sector
     * offset.
     */
    private void analyzeSyncOldSportInfo(BHStoreDateItem item, byte flag) {
        byte tn = item.sectoroffset;
        byte tn_tn = BHCommands.getTN(tn);
        if (!BHSQLiteOpenHelper.hasTotalData(flag)) {
            BHUartBinder.getInstance().readSportTotalCurr(tn_tn, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasWalkData(flag)) {
            BHUartBinder.getInstance().readStepDetailCurr(tn_tn, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasHeartData(flag)) {
            BHUartBinder.getInstance().readHeartCurr(tn_tn, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasSleepData(flag)) {
            BHUartBinder.getInstance().readSleepCurr(tn_tn, mReadingCallback);
        }
        if (!BHSQLiteOpenHelper.hasExerciseData(flag)) {
            BHUartBinder.getInstance().readExerciseCurr(tn_tn, mReadingCallback);
        }
    }

    private BHStepsInfo oldStepsInfo;
    private BHHeartInfo oldHeartInfo;
    private BHSleepInfo oldSleepInfo;
    /**
     * Stores one history record under its own date and, for steps, heart and sleep, uploads it to
     * GoogleFitSync on the pool. flag is consulted only for exercise records.
     */
    private void saveOldSportInfo(final String section, final byte[] data, byte flag) {

        // Needs the four-byte date header; shorter payloads are dropped silently.
        if (data.length < 4) return;

        // The header is the year as a little-endian short, then month and day bytes. For example,
        // 0xDA 0x07 reads as 2010, the lowest accepted year.
        ByteBuffer temp = ByteBuffer.wrap(data);
        temp.order(ByteOrder.LITTLE_ENDIAN);
        short sYear = temp.getShort();
        byte sMonth = temp.get();
        byte sDay = temp.get();
        temp.clear();
        if (sYear >= 2010 && sYear <= 2100) {
            String key = BHSQLiteOpenHelper.formatDateStr(sYear, sMonth, sDay);
            BHSQLiteOpenHelper.getInstance(mContext).insertOldSportInfo(section, key, data);

            // The last sector's exercise record with all flags set completes the history sync
            if (section.equals("SportExercise")) {
                // list.size() is cast to a byte and passed to getTN. Only when the result equals
                // this exercise record's mark (0x10 to 0x70) is the database flag for its date
                // read again.
                byte tn = (byte) list.size();
                byte tn_tn = BHCommands.getTN(tn);
                if (tn_tn == flag) {
                    flag = BHSQLiteOpenHelper.getInstance(mContext).queryRecordFlag(key);
                    if (flag == 0x1F) {
                        Logger.d("更新同步数据时间，历史数据更新完成");
                        mTimeStampManager.updateSyncOldTime();
                    }
                }
            }

            // Each task reparses its own bytes into one of the shared old* models before using it.
            if(GoogleFitSync.getInstance().hasOAuthPermission() && UserDefaults.isGoogleFit(mContext)){
                if(section.equals("SportWalk")){
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(oldStepsInfo == null){
                                oldStepsInfo =new BHStepsInfo();
                            }
                            oldStepsInfo.parseWithBytes(data);
                            long todayTime =TimeUtils.formTodayTime();
                            long dateTime = TimeUtils.formatTime(oldStepsInfo.year,oldStepsInfo.month,oldStepsInfo.day);
                            // Existing steps, distance and calories are removed only when the
                            // record is today's, over ONE_DAY_MILLISECOND from its day start.
                            // Older days are inserted without removal.
                            if(todayTime == dateTime){
                                GoogleFitSync.getInstance().deleteStepData(dateTime,dateTime + TimeUtils.ONE_DAY_MILLISECOND);
                                GoogleFitSync.getInstance().deleteDistanceData(dateTime,dateTime + TimeUtils.ONE_DAY_MILLISECOND);
                                GoogleFitSync.getInstance().deleteCalories(dateTime,dateTime + TimeUtils.ONE_DAY_MILLISECOND);
                            }
                            GoogleFitSync.getInstance().insertStepData(oldStepsInfo.getHourStepsArray(),dateTime);
                            GoogleFitSync.getInstance().insertDistanceData(getHourDistance(oldStepsInfo.distanceData),dateTime);
                            GoogleFitSync.getInstance().insertCaloriesData(getHourCalories(oldStepsInfo.caloriesData),dateTime);
                        }
                    });
                }else if(section.equals("SportHeart")){
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(oldHeartInfo == null){
                                oldHeartInfo = new BHHeartInfo();
                            }
                            oldHeartInfo.parseWithBytes(data);
                            long todayTime =TimeUtils.formTodayTime();
                            long dateTime = TimeUtils.formatTime(oldHeartInfo.year,oldHeartInfo.month,oldHeartInfo.day);
                            if(todayTime == dateTime){
                                GoogleFitSync.getInstance().deleteHeartRate(dateTime,dateTime + TimeUtils.ONE_DAY_MILLISECOND);
                            }
                            GoogleFitSync.getInstance().insertHeartRateData(oldHeartInfo.getStaticHearts(),dateTime);
                        }
                    });
                }else if(section.equals("SportSleep")){
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(oldSleepInfo == null){
                                oldSleepInfo = new BHSleepInfo();
                            }
                            oldSleepInfo.parseWithBytes(data);
                            long todayTime =TimeUtils.formTodayTime();
                            long dateTime = TimeUtils.formatTime(oldSleepInfo.year,oldSleepInfo.month,oldSleepInfo.day);
                            // A non-positive value from formatTime skips the record.
                            if(dateTime <= 0){
                                return;
                            }
                            if(todayTime == dateTime){
                                GoogleFitSync.getInstance().deleteSleepSession(dateTime);
                            }
                            long startTime = TimeUtils.dateFromLong(oldSleepInfo.year,oldSleepInfo.month,oldSleepInfo.day
                                    ,oldSleepInfo.startHour,oldSleepInfo.startMinute);
                            long endTime = TimeUtils.dateFromLong(oldSleepInfo.year,oldSleepInfo.month,oldSleepInfo.day
                                    ,oldSleepInfo.endHour,oldSleepInfo.endMinute);
                            // Worked example: a start of 23:00 and an end of 07:00 on the record's
                            // date make the start later than the end. The start therefore moves
                            // back 24 hours, and the session lasts 8 hours.
                            if(startTime > endTime){
                                startTime -= TimeUtils.ONE_DAY_MILLISECOND;
                            }
                            if(endTime > startTime && endTime > TimeUtils.fixationTime()){
                                GoogleFitSync.getInstance().insertSleepSessionData(startTime,endTime);
                            }
                        }
                    });
                }
            }

        }else{
            Logger.d(section+"年"+sYear+"月"+sMonth+"日"+sDay+"saveOldSportInfo: The year is illegal.");
            String strOut = StringUtils.bytesToHexString(data);
            Logger.logObject("推送数据：", strOut);
        }
    }

    /**
     * Reads the first 24 bytes as hourly distances through UInt8.toInt. An array shorter than 24
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    private int[] getHourDistance(byte[] data){
        int[] hourDistance = new int[24];
        for (int i = 0; i < hourDistance.length; i++){
            hourDistance[i] = UInt8.toInt(data[i]);
        }
        return hourDistance;
    }

    /**
     * Reads 24 little-endian shorts, one per hour, so the array needs at least 48 bytes or
     * getShort throws BufferUnderflowException. For example, bytes 0x2C 0x01 read as 300.
     */
    private float[] getHourCalories(byte[] data){
        float[] hourCalories = new float[24];

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < hourCalories.length; i++){
            hourCalories[i] = UInt16.toInt(buffer.getShort());
        }
        return hourCalories;
    }

    /**
     * Registers for all three user-info save names at once. It must be paired with the unregister
     * method below.
     */
    public void registerNotificationForSavingUserInfo(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_SUCCESS);
    }

    public void unregisterNotificationForSavingUserInfo(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_USERINFO_SUCCESS);
    }

    /**
     * Returns BHUartBinder's status. Only a status of 0 keeps userInfo for the reply and posts the
     * start notification; any other status reaches the caller with no notification.
     */
    public int saveUserInfo(BHUserInfo userInfo) {
        byte[] data = userInfo.getDataBytes();
        int status = BHUartBinder.getInstance().writeUserInfo(data, mWritingCallback);
        if (status == 0) {
            tempUserInfo = userInfo;
            postNotificationWithName(NOTIFICATION_SAVING_USERINFO, null);
        }
        return status;
    }

    public void registerNotificationForRemovingDevice(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE);
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_SUCCESS);
    }

    public void unregisterNotificationForRemovingDevice(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE);
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_REMOVING_DEVICE_SUCCESS);
    }

    /**
     * Posts the start notification, turns auto-connect off and disconnects. It then clears the
     * device at once rather than waiting for a reply from the watch.
     */
    public void removeDevice() {
        postNotificationWithName(NOTIFICATION_REMOVING_DEVICE, null);
        BHUartBinder.getInstance().setAutoConnect(false);
        BHUartBinder.getInstance().disconnect();
        onRemoveDeviceSuccess();
    }

    /**
     * Shared by removeDevice and the unbind reply. It forgets the device, posts success and
     * re-arms the sync gate for the next device.
     */
    private void onRemoveDeviceSuccess() {
        deviceInfoExtension.onDeviceRemoved(mContext);
        postNotificationWithName(NOTIFICATION_REMOVING_DEVICE_SUCCESS, null);
        resetSyncFlag();
    }

    public void registerNotificationForReadingAlarms(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS);
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_READING_ALARMS_SUCCESS);
    }

    public void unregisterNotificationForReadingAlarms(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS);
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_READING_ALARMS_SUCCESS);
    }

    /**
     * Returns the binder's status. A status of 0 posts the start notification, and the later reply
     * posts success or failure.
     */
    public int readAlarmsData() {
        int status = BHUartBinder.getInstance().readAlarmsInfoWithSyncingCheck(mReadingCallback);
        if (status == 0) {
            postNotificationWithName(NOTIFICATION_READING_ALARMS, null);
        }
        return status;
    }

    public void registerNotificationForSavingAlarms(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_FAILED);
        registerNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_SUCCESS);
    }

    public void unregisterNotificationForSavingAlarms(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_FAILED);
        unregisterNotificationWithName(observer, NOTIFICATION_SAVING_ALARMS_SUCCESS);
    }

    public int saveAlarmsData(BHAlarmsInfo alarmsInfo) {
        // The bytes are kept before the write so the acknowledgement can apply them. A refused
        // write clears them, since no reply will follow.
        tempAlarmsBytes = alarmsInfo.getDataBytes();
        int status = BHUartBinder.getInstance().writeAlarmsInfo(tempAlarmsBytes, mWritingCallback);
        if (status == 0) {
            postNotificationWithName(NOTIFICATION_SAVING_ALARMS, null);
        } else {
            tempAlarmsBytes = null;
        }
        return status;
    }


    /**
     * Local broadcast within the app process, used for the GPS actions.
     */
    private void sendBroadcast(String action) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Registered and unregistered together with the date and BLE receivers in the activity
     * lifecycle methods.
     */
    private WeatherChangedReceiver weatherChangedReceiver = new WeatherChangedReceiver();

    /**
     * On the app's own date-changed action, it clears today's caches and restarts the alarm task
     * manager. Any other action is ignored.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.zaltator.manager.ctfitpro_ACTION_NOTIFY_DATE_CHANGED")) {
                onDateChanged();
                BHAlarmTaskManager.getInstance(mContext).start();
            }
        }
    };

    // Restarts the UART binder when the BLE service requests it
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_BLE_133_SERVICE)) {
                // The binder is torn down and brought back in activity order: destroy, then
                // create, then start.
                BHUartBinder.getInstance().onMainActivityDestroy(mContext);
                BHUartBinder.getInstance().onMainActivityCreated(mContext);
                BHUartBinder.getInstance().onMainActivityStart(mContext);
            }
        }
    };


    /**
     * Each add/remove pair maps to one KVO key, and an observer must be removed with the method
     * for the same key.
     */
    public void addObserverForAlarmsInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_ALARMS_INFO);
    }

    public void removeObserverForAlarmsInfo(JKVObserver observer) {
        removeObserver(observer, VAR_ALARMS_INFO);
    }

    public void addObserverForDeviceInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_DEVICE_INFO);
    }

    public void removeObserverForDeviceInfo(JKVObserver observer) {
        removeObserver(observer, VAR_DEVICE_INFO);
    }

    public void addObserverForUserInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_USER_INFO);
    }

    public void removeObserverForUserInfo(JKVObserver observer) {
        removeObserver(observer, VAR_USER_INFO);
    }

    public void addTodayStepsObserver(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_STEPS);
    }

    public void removeTodayStepsObserver(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_STEPS);
    }

    public void addObserverForTodayExerciseInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_EXERCISE);
    }

    public void removeObserverForTodayExerciseInfo(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_EXERCISE);
    }

    public void addObserverForTodayHRInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_HEART_RATE);
    }

    public void removeObserverForTodayHRInfo(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_HEART_RATE);
    }

    public void addObserverForTodaySleepInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_TODAY_SLEEP);
    }

    public void removeObserverForTodaySleepInfo(JKVObserver observer) {
        removeObserver(observer, VAR_TODAY_SLEEP);
    }


    public void addObserForDetectionBloodInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_INSTANT_MEASURE_INFO);
    }

    public void removeObserverForDetectionBloodInfo(JKVObserver observer) {
        removeObserver(observer, VAR_INSTANT_MEASURE_INFO);
    }

    public void addObserForDetectionEndInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_DETECTION_HEART_END);
    }

    public void removeObserverForDetectionEndInfo(JKVObserver observer) {
        removeObserver(observer, VAR_DETECTION_HEART_END);
    }

    public void addObserForDetectionSpO2EndInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_DETECTION_SPO2_END);
    }

    public void removeObserForDetectionSpO2EndInfo(JKVObserver observer) {
        removeObserver(observer, VAR_DETECTION_SPO2_END);
    }

    public void addObserForDetectionBloodEndInfo(JKVObserver observer) {
        addObserverForKey(observer, VAR_DETECTION_BLOOD_END);
    }

    public void removeObserForDetectionBloodEndInfo(JKVObserver observer) {
        removeObserver(observer, VAR_DETECTION_BLOOD_END);
    }

    /**
     * Watches OBSERVABLE_VAR_DEVICETIME, which updateDeviceTime posts.
     */
    public void addObserverForDeviceEndInfo(JKVObserver observer) {
        addObserverForKey(observer, OBSERVABLE_VAR_DEVICETIME);
    }

    public void removeObserverForDeviceEndInfo(JKVObserver observer) {
        removeObserver(observer, OBSERVABLE_VAR_DEVICETIME);
    }

    /**
     * Path of a downloaded dial image. When it is empty, readBin falls back to the stored
     * preference.
     */
    private String baseMapUrl;
    /**
     * Accumulates dial-read replies, and is empty between reads.
     */
    private byte[] readBaseMapBytes = new byte[0];
    /**
     * Writes to ReadBaseMap/readDialPlate.bin under the app's external DCIM files directory,
     * replacing any earlier copy. IO errors are printed, and the method still returns true.
     */
    private boolean saveFile(byte[] bytes) {
        String dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "ReadBaseMap";
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            File file = new File(dir, "readDialPlate.bin");
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Transfer cursor: count is the number of acknowledged packets, and position is the byte
     * offset of the next packet.
     */
    public int count=0;
    public int position=0;
    /**
     * Starts a dial-image read for slot type. ReadingCallback sends the further requests as
     * replies arrive.
     */
    public void readBaseMap(int type) {
        ByteBuffer buffer = null;
        buffer = ByteBuffer.allocate(16);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // This first request sends packet_no in the buffer's little-endian order, without the byte
        // swap that the follow-up requests in ReadingCallback apply. flip() sets the limit to the
        // 2 bytes written, so only those are sent. packet_no returns to 0 when a read completes or
        // the watch refuses it.
        buffer.putShort(toShort(packet_no));
        buffer.flip();
        byte[] arr = new byte[buffer.limit()];
        buffer.get(arr);
        buffer.clear();
        BHUartBinder.getInstance().readBaseMap(arr,type,mReadingCallback);
    }
    /**
     * Loads the image to send, or to size a read: from the file at baseMapUrl when pic_position is
     * -1, otherwise from a bundled resource named by the index. It always zeroes position and
     * count.
     */
    private void readBin(){
        if (TextUtils.isEmpty(baseMapUrl)){
            baseMapUrl=UserDefaults.getKeyBaseMapUrl(mContext);
        }
        // -1 means a downloaded file, otherwise a bundled dial by index
        if (pic_position ==-1){
            baseMapBytes=LcndUtil.readFile(baseMapUrl);
        }else {
            String name ="";
            // Names are zero-padded: index 3 becomes "00003" and 12 becomes "00012". An index of
            // 100 or more gets a six-character name such as "000100".
            if (pic_position < 10){
                name = "0000"+pic_position;
            }else {
                name = "000"+pic_position;
            }
            baseMapBytes = LcndUtil.getBytes(mContext,name);
        }
        position=0;
        count=0;

    }

    /**
     * Receives progress, completion and failure of a dial transfer. Only the four-argument
     * readDeviceInitializeMap sets it.
     */
    private IDialCallbacks iDialCallbacks;
    /**
     * -1 selects the downloaded file; any other value selects a bundled dial by index.
     */
    private int pic_position;
    /**
     * Starts a dial transfer. The initialize request goes out, and its reply in WritingCallback
     * loads the image through readBin using the url and position stored here.
     */
    public void readDeviceInitializeMap(int type,IDialCallbacks idialCallbacks, String url, int position) {
        BHUartBinder.getInstance().readInitializeMap(type,mWritingCallback);
        iDialCallbacks = idialCallbacks;
        baseMapUrl=url;
        pic_position=position;
    }

    /**
     * Starts a transfer without new callbacks or source. readBin uses the stored URL, or the
     * preference URL, and the last pic_position, which is 0 if never set.
     */
    public void readDeviceInitializeMap(int type) {
        BHUartBinder.getInstance().readInitializeMap(type,mWritingCallback);
    }


    /**
     * Sends the open command. When the pending action is the open request (id 1), it is marked
     * handled.
     */
    public void replyToOpenGps() {
        BHUartBinder.getInstance().openGps();
        if (mWaitingAction != null && mWaitingAction.getActionId() == 1) {
            mWaitingAction.setHandled(true);
        }
    }

    /**
     * Same as replyToOpenGps for the stop command, matching action id 2.
     */
    public void replyToStopGps() {
        BHUartBinder.getInstance().stopGps();
        if (mWaitingAction != null && mWaitingAction.getActionId() == 2) {
            mWaitingAction.setHandled(true);
        }
    }

    /**
     * Keeps the low 16 bits: 65540 becomes 4, and 260 stays 260.
     */
    static short toShort(int number){
        return (short) (number&0xffff);
    }
    /**
     * Handles pushes the watch sends on its own: measurement results and end markers (cmd -117),
     * GPS requests (0x8C), live sport totals (cmd -124 with ex_cmd -127), and phone controls (cmd
     * -122). The phone controls cover music, camera, GPS stop and ending calls.
     */
    @Override
    public void onNotifyDataReceived(BHMessage msg) {
        byte cmd = (byte) msg.cmd;
        byte ex_cmd = (byte) msg.ext_cmd;
        byte[] data = (byte[]) msg.obj;

        if (cmd == -117) {
            if (ex_cmd == -124) {
                Logger.d("心率发送数据过来");
                updateOnceHeartBlood(data, ex_cmd);
                didSetKVO(VAR_DETECTION_HEART_END, "end");
            } else if (ex_cmd == -122) {
                Logger.d("血压发送数据过来");
                updateOnceHeartBlood(data,ex_cmd);
                didSetKVO(VAR_DETECTION_BLOOD_END, "end");
            } else if (ex_cmd == -123) {
                Logger.d("血氧发送数据过来");
                updateOnceHeartBlood(data,ex_cmd);
                didSetKVO(VAR_DETECTION_SPO2_END, "end");
            } else if (ex_cmd == -121) {
                // A one-byte payload marks the end of a measurement with no stored result; other
                // lengths are ignored.
                if (data.length == 1) {
                    if (isLog) Logger.d("心率测试结束，发送end 指令。。。。");
                    didSetKVO(VAR_DETECTION_HEART_END, "end");
                }
            } else if (ex_cmd == -120) {
                if (data.length == 1) {
                    if (isLog) Logger.d("血氧测试结束，发送end 指令。。。。");
                    didSetKVO(VAR_DETECTION_SPO2_END, "end");
                }
            } else if (ex_cmd == -119) {
                if (data.length == 1) {
                    if (isLog) Logger.d("血压测试结束，发送end 指令。。。。");
                    didSetKVO(VAR_DETECTION_BLOOD_END, "end");
                }
            }
        }
        else if (cmd == (byte) 0x8C) {
            // The watch asks for GPS: [flag 0 open / 2 cancel, sport type]; its stop comes as 86 81.
            BHGpsControlData control = new BHGpsControlData();
            control.parseData(data);
            if (control.isOpenGps()) {
                // A new waiting action with id 1 holds back readDataFromDevice until
                // replyToOpenGps marks it handled.
                mWaitingAction = new BHWaitingAction(1);
                sendBroadcast(new Intent(NOTIFICATION_GPS_OPEN).putExtra(EXTRA_GPS_SPORT_TYPE, control.getSportType()));
            } else if (control.isCancel()) {
                // A cancel marks any pending action handled and broadcasts the cancel action.
                if (mWaitingAction != null) mWaitingAction.setHandled(true);
                sendBroadcast(NOTIFICATION_GPS_CANCEL);
            }
        }
        else if (cmd == -124 && ex_cmd == -127) {
            updateTodaySportTotalData(data, true);
        } else if (cmd == -122) {
            if(ex_cmd == -124){
                BHPlayControlData controlData = BHPlayControlData.create(data);
                Logger.d("控制指令: " + controlData.getControlStatus());
                // The control status parsed from the payload goes to the music helper. ex_cmd -122
                // and -121 send fixed control bytes instead.
                getPlayControlHelper().onMusicControl(controlData.getControlStatus());
            }else if (ex_cmd == -126){
                sendPhotoBroadcast(TAKE_A_PICTURE);
                isAccord = true;
            }else if (ex_cmd == -127){
                sendBroadcast(NOTIFICATION_GPS_STOP);
                Logger.d("#### 结束GPS");
            }else if (ex_cmd == -123){
                endCall();
            }else if (ex_cmd == -122){
                BHPlayControlData controlData = BHPlayControlData.create(new byte[]{0x0C});
                getPlayControlHelper().onMusicControl(controlData.getControlStatus());
            }else if (ex_cmd == -121){
                BHPlayControlData controlData = BHPlayControlData.create(new byte[]{0x0D});
                getPlayControlHelper().onMusicControl(controlData.getControlStatus());
            }
        }
    }

    /**
     * Dial transfer state: packet_no is the next read offset, baseMapBytes is the image from
     * readBin, restLength counts the bytes not yet sent, and localLen is the size of the packet in
     * flight.
     */
    private int packet_no = 0;
    private byte[] baseMapBytes;
    private int restLength;
    private int localLen;

    private ShippingDelOnClickListener mShippingDelOnClickListener;
    public void setShippingDelOnClickListener(ShippingDelOnClickListener listener) {
        mShippingDelOnClickListener = listener;
    }

    public interface ShippingDelOnClickListener {
        void onClickListenerShippingDel(int position);
    }


    /**
     * Resets user, alarm and device info, notifying observers of each, and empties the
     * measurement, settings and sport tables. It then reloads today's data, which finds nothing
     * and only logs. It needs alarmsInfo and deviceInfoExtension to exist, as resumeData creates
     * them.
     */
    public void deleteAllUserData() {
        userInfoExtension = new BHUserInfo();
        LitePal.deleteAll(ReceiveSettingData.class);
        didSetKVO(VAR_USER_INFO, userInfoExtension);
        alarmsInfo.removeFromPreference(mContext);
        didSetKVO(VAR_ALARMS_INFO, alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext));
        deviceInfoExtension.removeFromPreference(mContext);
        didSetKVO(VAR_DEVICE_INFO, deviceInfoExtension = BHDeviceInfoExtension.newInstance(mContext));

        instantMeasureBloodInfo = BHInstantMeasureBloodInfo.resumeFromPreference(mContext);
        LitePal.deleteAll(MeasureBloodInfo.class);
        LitePal.deleteAll(MeasureHRInfo.class);
        LitePal.deleteAll(MeasureSPOInfo.class);

        BHSQLiteOpenHelper.getInstance(mContext).deleteTable();
        resumeTodaySportInfoFromDB();
    }

    /**
     * Seeds one ReceiveSettingData row with default reminders, goals and profile values the first
     * time. An existing row is left untouched.
     */
    private void initSettingData(){
        ReceiveSettingData settingData = LitePal.findFirst(ReceiveSettingData.class);
        if(settingData == null){
            settingData = new ReceiveSettingData();
            settingData.sedentarySwitch = 0;settingData.sedentaryFrequency = 60;settingData.sedentaryStartHour = 9;settingData.sedentaryStartMinute = 0;
            settingData.sedentaryEndHour = 18;settingData.sedentaryEndMinute = 59;
            settingData.weightUnit = 0;settingData.distanceUnit = 0;
            settingData.drinkSwitch = 0;settingData.drinkStartHour = 6;settingData.drinkStartMinute = 0;settingData.drinkEndHour = 19;
            settingData.drinkEndMinute = 59;settingData.drinkInterval = 60;
            settingData.raiseWakeSwitch = 1;settingData.raiseWakeStartHour = 6;settingData.raiseWakeStartMinute = 0;
            settingData.raiseWakeEndHour = 21;settingData.raiseWakeEndMinute = 59;
            settingData.heartDetectionSwitch = 1;settingData.heartStartHour = 6;settingData.heartStartMinute = 0;
            settingData.heartEndHour = 21;settingData.heartEndMinute = 59;
            settingData.takePillsSwitch = 0;settingData.takePillsFrequency = 60;settingData.takePillsStartHour = 0;
            settingData.takePillsStartMinute = 0;settingData.takePillsEndHour = 23;settingData.takePillsEndMinute = 59;
            settingData.timeFormat = 0;settingData.dateFormat = 0;
            settingData.notDisturbSwitch = 1;settingData.notDisturbStartHour = 22;settingData.notDisturbStartMinute = 0;
            settingData.notDisturbEndHour = 8;settingData.notDisturbEndMinute = 0;
            settingData.sportHeartHighSwitch = 0;settingData.sportHeartHigh = 130;settingData.sportHeartLowSwitch = 1;
            settingData.sportHeartLow = 90;
            settingData.callRemindSwitch = 1;settingData.callRemindStartHour = 6;settingData.callRemindStartMinute = 0;
            settingData.callRemindEndHour = 21;settingData.callRemindEndMinute = 59;
            settingData.goalSteps = 10000;
            settingData.goalCalorie = 500;

            // A US locale stores 1 in metricSystem and TUnit, matching the Fahrenheit and imperial
            // units forced after a US user-info read. Elsewhere both are 0.
            boolean isUS = ProtocolUtils.isUS(mContext);
            if (isUS) {
                settingData.metricSystem = 1;
                settingData.TUnit = 1;
            } else {
                settingData.metricSystem = 0;
                settingData.TUnit = 0;
            }
            settingData.targetWarn = 1;settingData.stepsWarn = 1;settingData.calorieWarn = 1;
            settingData.userAge = 25;settingData.userName = "abc123";
            settingData.userGender = 0;
            settingData.userHeight = 175;settingData.userWeight = 65;
            settingData.walkStride = 65;settingData.runStride = 90;
            settingData.headPortraitPath = "";
            settingData.messageRemindSwitch = 1;settingData.messageRemindStartHour = 6;settingData.messageRemindStartMinute = 0;
            settingData.messageRemindEndHour = 21;settingData.messageRemindEndMinute = 59;
            settingData.save();
        }
    }

    /**
     * Pending watch request awaiting the app's answer. readDataFromDevice skips syncing while it
     * reports isValid.
     */
    public BHWaitingAction mWaitingAction;

    /**
     * Adds each installed non-system app, except the one labelled appName, to the notification
     * list with state 1 and flag 0. An app is skipped if a flag-0 entry with the same label
     * already exists.
     */
    private void getAppList(String appName){
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            String label = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The existing names are queried again for each package, so apps added earlier in
                // the same scan are seen and not duplicated.
                List<NoticePersonalInfo> listNotice = LitePal.select("name").where("flag = ?", "0").find(NoticePersonalInfo.class);
                boolean isAdd = true;
                if (label.equals(appName)) {
                    continue;
                }
                for (int i = 0; i < listNotice.size(); i++){
                    if (listNotice.get(i).name.equals(label)){
                        isAdd = false;
                    }
                }
                if (isAdd){
                    NoticePersonalInfo noticePersonalInfo = new NoticePersonalInfo();
                    noticePersonalInfo.name = label;
                    noticePersonalInfo.packageName = packageInfo.packageName;
                    noticePersonalInfo.state = 1;
                    noticePersonalInfo.image = NoticeUtils.img(NoticeUtils.DrawableToBitmap(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager())));
                    noticePersonalInfo.flag = 0;
                    noticePersonalInfo.save();
                }
            }
        }
    }


    /**
     * Public models read by other code. They stay null until resumeData, a reply or
     * deleteAllUserData creates them.
     */
    public BHDeviceInfoExtension deviceInfoExtension;
    public BHInstantMeasureBloodInfo instantMeasureBloodInfo;

    public BHUserInfo userInfoExtension;
    public BHAlarmsInfo alarmsInfo;
    /**
     * Today caches: cleared on date change, filled from the database at start, and replaced by
     * every reply.
     */
    public BHTotalSportInfo todayTotalInfo;
    public BHStepsInfo todayStepsInfo;
    public BHExerciseInfo todayExerciseInfo;
    public BHSleepInfo todaySleepInfo;
    public BHHeartInfo todayHeartRateInfo;
}
