/*
 * Keeps one process-wide binder that reconnects to a remembered device and turns each device
 * request into a command queued on the bound UART service. checkUartConnection reads the stored
 * name and address from BHDataManager and either connects straight away or first runs a short
 * scan, depending on a flag kept by BootHelper. Every request method builds a BHCommandHolder
 * through BHCommandsFactory and passes it to addCommand with a numeric first argument, returning
 * whatever addCommand returns. The Activity lifecycle hooks only forward to UartBinderHelper, and
 * onProfileConnected reports a finished connection back to BHDataManager.
 */
package com.zaltator.protocol.core;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BHUartBinder extends UartBinderHelper {
    /**
     * Created on the first getInstance call and never reset in this class, so every caller shares
     * the same binder and its bound service.
     */
    private static BHUartBinder ourInstance = null;

    public static BHUartBinder getInstance() {
        if (ourInstance == null) {
            ourInstance = new BHUartBinder();
        }
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BHUartBinder() {
        super();
    }

    /**
     * The four lifecycle overrides add nothing and only delegate to UartBinderHelper.
     */
    @Override
    public void onMainActivityCreated(Context context) {
        super.onMainActivityCreated(context);
    }

    @Override
    public void onMainActivityStart(Context context) {
        super.onMainActivityStart(context);
    }

    @Override
    public void onMainActivityStop(Context context) {
        super.onMainActivityStop(context);
    }

    @Override
    public void onMainActivityDestroy(Context context) {
        super.onMainActivityDestroy(context);
    }

    @Override
    protected Class<? extends BleProfileService> getBindServiceClazz() {
        return BHUartService.class;
    }

    @Override
    protected void initializeUartService(IBinder service) {
        mUartService = ((BHUartService.BHUartLocalBinder) service).getService();
    }

    @Override
    public void checkUartConnection(Context context) {
        super.checkUartConnection(context);

        // The superclass check runs first; if the link is already up, the remembered-device logic
        // below is skipped.
        if (isConnected()) return;

        BHDeviceInfoExtension deviceInfoExt = BHDataManager.getInstance().deviceInfoExtension;
        if (deviceInfoExt != null) {
            String address = deviceInfoExt.getMacAddress();
            String name = deviceInfoExt.getDeviceName();
            // Both the address and the name are needed, because the scan path filters by name and
            // then matches by address.
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(name)) {
                Logger.d("没有发现已记录的设备。");
                return;
            }

            Logger.d("发现已记录设备：%s-%s", name, address);
            // After a reboot, the device is first looked for by scanning; otherwise the stored
            // address is used directly.
            if (BootHelper.isNeedsReScanning(context)) {
                Logger.d("reconnect with scanning");
                // 重启，需要重启扫描
                reconnectWithScanning(name, address);
                // The flag is cleared as soon as the scan starts, not after it finds the device,
                // so a later call in the same boot connects directly.
                BootHelper.setNeedsReScanning(context, false);
            } else {
                Logger.d("reconnect directly");
                connect(address);
            }
        }
    }

    @Override
    protected void onProfileConnected(String deviceName, String deviceAddress) {
        BHDataManager.getInstance().onConnectDevice(deviceAddress, deviceName);
    }

    // 关机关闭蓝牙后重启的处理逻辑，需要通过扫描判断设备是否依然存在
    private void reconnectWithScanning(String deviceName, final String deviceAddress) {
        // The scanner is created with the device name and runs for 10 * 1000 = 10000 ms.
        BluetoothScanner.create(deviceName, new IBluetoothScannerDelegate() {
            // Per-scan flag that stops the state callback from connecting a second time after a
            // matching result has already triggered a connect.
            boolean hasResult = false;

            @Override
            public void onScanStateChanged(BluetoothScanner scanner, int state) {
                // If the scanner reports state 1 before any matching result, it connects to the
                // stored address anyway, so a failed scan still ends in one connection attempt.
                if (state == 1 && !hasResult)
                    BHUartBinder.this.connect(deviceAddress);
            }

            @Override
            public void onScanResult(BluetoothScanner scanner, ScanResult result) {
                // Results are matched by address, since other devices with the same name can also
                // be reported.
                if (deviceAddress.equals(result.getDevice().getAddress())) {
                    Logger.d("关机扫描到的蓝牙地址" + deviceAddress);
                    hasResult = true;
                    // Scanning is stopped before connecting, and hasResult is set first so that a
                    // state change caused by the stop does not start a second connect.
                    scanner.stopScan();
                    BHUartBinder.this.connect(deviceAddress);
                }
            }
        }).startScan(10 * 1000);
    }

    /**
     * The request methods below differ only in the factory call and in the first addCommand
     * argument: 0 for most reads, 1 for most writes, and 3 for readAlarmsInfoWithSyncingCheck.
     */
    public int openGps() {
        BHCommandHolder cmdHolder = BHCommandsFactory.createOpenGpsCmd();
        return addCommand(1, cmdHolder);
    }

    public int stopGps() {
        BHCommandHolder cmdHolder = BHCommandsFactory.createStopGpsCmd();
        return addCommand(1, cmdHolder);
    }

    /**
     * Package-private, like the other methods without a public modifier, so only code in this
     * package can queue time, alarm, user-info and map commands.
     */
    int writeDeviceTime(byte[] datas, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createWriteDateCMD(datas, callback);
        return addCommand(1, holder);
    }

    int readDeviceTime(ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadDateCMD(callback);
        return addCommand(0, holder);
    }

    int writeAlarmsInfo(byte[] data, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createWriteAlarmCMD(data, callback);
        return addCommand(1, holder);
    }

    int readAlarmsInfo(ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadAlarmCMD(callback);
        return addCommand(0, holder);
    }

    /**
     * Builds the same read-alarm command as readAlarmsInfo and differs only in passing 3 to
     * addCommand instead of 0.
     */
    int readAlarmsInfoWithSyncingCheck(ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadAlarmCMD(callback);
        return addCommand(3, holder);
    }

    int readUserInfo(ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadUserInfoCMD(callback);
        return addCommand(0, holder);
    }

    int writeUserInfo(byte[] datas, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createWriteUserInfoCMD(datas, callback);
        return addCommand(1, holder);
    }

    /**
     * currDay is forwarded to the factory as a raw byte; the five "Curr" reads share this form.
     */
    public int readSportTotalCurr(byte currDay,ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadSportCMD(currDay, callback);
        return addCommand(0, holder);
    }

    public int readStepDetailCurr(byte currDay,ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadStepDetail(currDay, callback);
        return addCommand(0, holder);
    }

    public int readHeartCurr(byte currDay,ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadHeartCMD(currDay, callback);
        return addCommand(0, holder);
    }

    public int readSleepCurr(byte currDay,ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadSleepCMD(currDay, callback);
        return addCommand(0, holder);
    }

    public int readExerciseCurr(byte currDay,ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadExerciseCMD(currDay, callback);
        return addCommand(0, holder);
    }

    public int readFlashRecordDate(ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadHistoryDateCMD(callback);
        return addCommand(0, holder);
    }

    /**
     * state and gps are forwarded unchanged to createSportGpsCMD and queued with 1, like the other
     * writes.
     */
    public int writeSportAgpsState(boolean state, byte gps, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createSportGpsCMD(state, gps, callback);
        return addCommand(1, holder);
    }

    public int writePhotographState(boolean state,ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createPhotographCMD(callback, state);
        return addCommand(0, holder);
    }

    /**
     * Takes no callback, so the caller learns only the addCommand result.
     */
    public int writeFindDeviceState(boolean state) {
        BHCommandHolder holder = BHCommandsFactory.createFindDeviceCMD(state);
        return addCommand(1, holder);
    }

    public int readDeviceModel(ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createDeviceModelCMD(callback);
        return addCommand(0, holder);
    }

    public int readDeviceTest(byte[] datas, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createDeviceTestCMD(datas, callback);
        return addCommand(0, holder);
    }

    public int readFirmwareUpgrade(byte[] datas, ICommandCallback callback) {
            BHCommandHolder holder = BHCommandsFactory.createFrimwareUpgradeCMD(datas, callback);
        return addCommand(0, holder);
    }

    public int writeDeviceWeatherInfo(byte[] datas, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createWriteWeatherCMD(datas, callback);
        return addCommand(0, holder);
    }

    /**
     * Also takes no callback.
     */
    public int writeHangUpInfo() {
        BHCommandHolder holder = BHCommandsFactory.createWriteHangUpCMD();
        return addCommand(0, holder);
    }

    /**
     * dayBefore is passed as an int here, unlike the byte currDay used by the "Curr" reads.
     */
    public int readTestHrBPSpOHistory(int dayBefore, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadTestHistory(dayBefore, callback);
        return addCommand(0, holder);
    }

    int readHandMeasure(int dayBefore, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createReadHandMeasur(dayBefore, callback);
        return addCommand(0, holder);
    }

    /**
     * 初始化地图,让设备进入接收地图状态.
     */
    int readInitializeMap(int mapID, ICommandCallback callback) {
        // The map transfer runs as initialize, then one or more writeBaseMap calls, then
        // writeBaseMapEnd, each carrying the same mapID and each queued with 0.
        BHCommandHolder holder = BHCommandsFactory.createInitializeMap(mapID, callback);
        return addCommand(0, holder);
    }

    /**
     * 写复合地图到设备,如果结束,需要调用传输结束指令
     */
    int writeBaseMap(byte[] datas, int mapID, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createWriteBaseMap(datas, mapID, callback);
        return addCommand(0, holder);
    }

    /**
     * 让设备结束接收地图状态.
     */
    int writeBaseMapEnd(int mapID, ICommandCallback callback) {
        BHCommandHolder holder = BHCommandsFactory.createWriteBaseMapEnd(mapID, callback);
        return addCommand(0, holder);
    }

    // 读取设备上的地图
    int readBaseMap(byte[] datas, int mapID, ICommandCallback callback) {
        // Takes a byte array as well as mapID; both are passed unchanged to createReadBaseMap.
        BHCommandHolder holder = BHCommandsFactory.createReadBaseMap(datas, mapID, callback);
        return addCommand(0, holder);
    }
}
