/*
 * A fragment that runs a firmware update for a watch, from getting the firmware file through
 * putting the device into DFU mode, finding the DFU target and uploading. The file comes from one
 * of three places: a download from the argument URL, a file left in the app's firmware folder, or,
 * in local mode, the path in firmwareUrl. onViewCreated reads the arguments and builds dfuManager,
 * then onResume picks one of those three sources. The steps after that are driven by callbacks:
 * dfuManagerDelegate for open and scan states, downloadDelegate for the download, and the DFU
 * progress listener, which is registered only between onResume and onPause. The shared fields
 * isDone, isUpload and newFMFilePath tie these callbacks together and decide whether a 30 s timer
 * may close the page.
 */
package com.cylatec.ctfitpro.app.fragments.mores.firmware;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.dfu.DfuManager;
import com.zaltator.protocol.dfu.IDfuManagerDelegate;
import com.zaltator.protocol.manager.DownloadManager;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.UserDefaults;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.managers.BHFilterManager;
import com.cylatec.ctfitpro.app.widgets.RoundProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 升级固件
 */
public class FirmwareUpgradeFragment extends BaseFragment {

    private static final String TAG = FirmwareUpgradeFragment.class.getSimpleName();
    /** 打开Target 按钮 */
    private final static int UPLOAD_BTN_TAG_OPEN_DFU = 0;
    /** 扫描Target 按钮 */
    private final static int UPLOAD_BTN_TAG_SCAN_DFUTARG = 1;
    /** 上传固件 按钮 */
    private final static int UPLOAD_BTN_TAG_UPLOAD = 2;

    /**
     * Built in initialize and left null when neither of its branches applies, for example when no
     * device name or MAC is known and no target name was set.
     */
    private DfuManager dfuManager;
    private TextView mTextView;
    private RoundProgressBar progressBar;
    /**
     * Read from the FiramwareUrl argument. It is used as the upload path only when isLocality is
     * true, and if it is empty, local mode never starts.
     */
    private String firmwareUrl;
    /**
     * Set through setToUpgradeDfuTarg. In initialize, null, empty or "DFU_TEXT" means the
     * connected device is used. In onResume, a name not starting with "DFU" sends the flow to the
     * download path.
     */
    private String dfuTargetName;
    /**
     * Download source, read from the UpdateUrl argument. Its last path segment becomes the local
     * file name.
     */
    private String fileHttpUrl;
    /**
     * Keys for the argument Bundle; updateUpgradeInfos reads the values stored under FileName,
     * FiramwareUrl, Version, UpdateUrl and DeviceModel.
     */
    public static final String EXTRA_FILE_NAME = "FileName";
    public static final String EXTRA_FRAMWARE_URL = "FiramwareUrl";
    public static final String EXTRA_FM_VERSION = "Version";
    public static final String EXTRA_UPDATE_DATE = "UpdateDate";
    public static final String EXTRA_UPDATE_CONTENT = "UpdateContent";
    public static final String EXTRA_UPDATE_URL = "UpdateUrl";
    public static final String EXTRA_DEVICE_MODEL = "DeviceModel";
    public static final String EXTRA_DEVICE_NAME = "DeviceNmae";
    public static final String EXTRA_MAC_ADDRESS = "MacAddress";
    /** 设备Model */
    private String mModel;
    /** 用于升级的本地Firmware文件路径 */
    private String newFMFilePath;

    /**
     * Created on the first download and reused by any later downloads.
     */
    private DownloadManager downloadManager;
    /**
     * Starts true so that the first onResume picks a firmware source. It becomes false once a
     * download starts or the firmware folder has been checked, so later resumes do not repeat that
     * work.
     */
    private boolean isDone = true;
    private boolean isUpload = false;
    /**
     * When set, readyToOpenDFU hands this device straight to dfuManager and does not ask the watch
     * to open DFU mode.
     */
    private BluetoothDevice mToUpgradeDfuTarg = null;
    /**
     * Must be called before onViewCreated, because initialize reads dfuTargetName and mModel.
     * updateUpgradeInfos replaces mModel with the argument value whenever arguments exist.
     */
    public void setToUpgradeDfuTarg(BluetoothDevice mDfuTarg,String dfuTargetName, String model) {
        this.mToUpgradeDfuTarg = mDfuTarg;
        this.dfuTargetName = dfuTargetName;
        this.mModel = model;
    }

    /**
     * This overload takes no BluetoothDevice. With isLocality true, onResume and onUpload use
     * firmwareUrl as the file path and nothing is downloaded.
     */
    public void setToUpgradeDfuTarg(String dfuTargetName, String model,boolean isLocality) {
        this.dfuTargetName = dfuTargetName;
        this.mModel = model;
        this.isLocality = isLocality;
    }

    /** 是否是本地升级 **/
    private boolean isLocality = false;
    //启动升级时间
    private long intervalTime;

    /**
     * 更新信息
     */
    private void updateUpgradeInfos() {
        // Without arguments the fields keep whatever the setters gave them.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String fileName = args.getString(EXTRA_FILE_NAME);
        String fileUrl = args.getString(EXTRA_FRAMWARE_URL);
        String version = args.getString(EXTRA_FM_VERSION);
        String updateUrl = args.getString(EXTRA_UPDATE_URL);
        String model = args.getString(EXTRA_DEVICE_MODEL);
        // firmwareUrl is used only in local mode, while fileHttpUrl feeds onDownloadFile.
        this.firmwareUrl = fileUrl;
        this.fileHttpUrl = updateUrl;
        // Overwrites any model given to setToUpgradeDfuTarg, even with null when the key is
        // absent.
        this.mModel = model;
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Kept both in memory and in stored settings. In this class onDfuCompleted sets both back
        // to false, and onError only the one in memory.
        BHDataManager.isFirmwareUpgrade = true;
        UserDefaults.setFirmwareUpgrade(true, getContext());
        // Name and MAC of the connected device. Both must be non-empty to take the automatic
        // branch below.
        String deviceName = getDataManager().deviceInfoExtension.getDeviceName();
        String macAddress = getDataManager().deviceInfoExtension.getMacAddress();


        // Example: deviceName "Watch", a known MAC and dfuTargetName null take this branch. The
        // same device with dfuTargetName "DFU_X1" takes the manual branch instead.
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(macAddress)
                && (TextUtils.isEmpty(dfuTargetName) || (!TextUtils.isEmpty(dfuTargetName) && dfuTargetName.equals("DFU_TEXT")))
                ) {
            //1.显示设备名称
            mTextView.setText(deviceName);


            // The DFU target name is derived from the connected device's name and MAC rather than
            // taken from dfuTargetName.
            String targetName = BHFilterManager.getInstance().getDfuTargetName(deviceName, macAddress);
            // With mModel "X1" this gives "DFU_X1".
            String modelName = "DFU_" + mModel;
            //2.创建升级管理类. 并传入DFU方式.
            dfuManager = DfuManager.create(targetName, dfuManagerDelegate,modelName);

        }else{
            //手动更新的设备, 进入升级页时候的, 必须是调用了 setToUpgradeDfuTarg() 方法
            if (dfuTargetName != null) {
                // In the manual branch, the label shows the target name instead of the device
                // name.
                mTextView.setText(dfuTargetName);
                //3.参数传的是 需要连接的设备
                if(mModel.contains("DFU_")){
                    dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate,"");
                }else{
                    String modelName = "DFU_" + mModel;
                    dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate,modelName);
                }
            }
        }
        Log.d(TAG, "initialize: dfuTargetName = " + dfuTargetName);
    }

    /**
     * 下载文件
     */
    private void onDownloadFile() {
        //没有配置备用URL
        if (TextUtils.isEmpty(fileHttpUrl)) {
            // Returns with nothing started and isDone still true, so the page waits until the
            // timer closes it.
            Log.d(TAG, "The fileHttpUrl is empty.");
            return;
        }

        if (downloadManager == null) {
            downloadManager = DownloadManager.create(downloadDelegate);
        }

        // Cleared before the download starts so that a later onResume does not begin a second
        // download.
        isDone = false;
        String mFilePath = requireActivity().getFilesDir() + "/firmware/";
        // Takes the text after the last '/'. For "a/b/fw.zip" the name is "fw.zip", and a URL with
        // no '/' is used whole, because lastIndexOf gives -1 and -1 + 1 is 0.
        String fileName = fileHttpUrl.substring(fileHttpUrl.lastIndexOf("/") + 1);
        // The folder is emptied first so that the downloaded file is the only entry, which
        // getFilesAllName relies on when it takes the first file.
        clearFirmwareFiles();
        downloadManager.downloadFile(fileHttpUrl, mFilePath, fileName);
    }

    private void clearFirmwareFiles() {
        // listFiles returns null when the folder does not exist, and then there is nothing to
        // delete. The results of delete are not checked.
        File[] fs = new File(requireActivity().getFilesDir() + "/firmware/").listFiles();
        if (fs != null) {
            for (File f : fs) {
                f.delete();
            }
        }
    }

    /**
     * 设备升级上传按钮
     * @param isEnable 是否可点击
     * @param tag 功能按钮
     */
    private void updateUpLoadBtnState(boolean isEnable, int tag) {
        // The label text depends only on tag, and a tag other than the three constants leaves the
        // label unchanged.
        if (tag == UPLOAD_BTN_TAG_OPEN_DFU) {
            mTextView.setText(R.string.dfu_btn_OpenDfu);
        } else if (tag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
            mTextView.setText(R.string.dfu_btn_ScanDfu);
        } else if (tag == UPLOAD_BTN_TAG_UPLOAD) {
            mTextView.setText(R.string.dfu_btn_Upload);
            // Only the upload tag sets isUpload, which keeps the 30 s timer from closing the page.
            // onDfuCompleted and onError clear it again.
            isUpload = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = findViewById(R.id.firmware_upgrade);
        mTextView = findViewById(R.id.upgrade_state);
        mTextView.setVisibility(View.VISIBLE);

        // Start time of the page, logged for timing.
        intervalTime = System.currentTimeMillis();
        Log.d("intervalTime_START", "起始时间="+intervalTime);

        //防止页面不销毁
        Timer timer = new Timer();
        // Runs once, on the Timer's own thread, so the view work is posted to the UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // isUpload is read at the moment the timer fires. Once an upload has started,
                    // the page stays.
                    if(!isUpload) {
                        // The page is closed first, and then automatic UART reconnection is turned
                        // back on.
                        popOut();
                        //恢复自动连接功能
                        BHUartBinder.getInstance().setAutoConnect(true);
                        BHUartBinder.getInstance().checkUartConnection(getContext());
                    }
                });
            }
        };
        // 30 * 1000 = 30000 ms, and the task fires a single time.
        timer.schedule(timerTask,30 * 1000);

        // Order matters: the arguments must be read first, because initialize builds modelName
        // from mModel and may replace the OpenDfu label with the device name.
        updateUpgradeInfos();
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so DFU progress callbacks reach this page only
        // while it is resumed.
        DfuServiceListenerHelper.registerProgressListener(getActivity(), mDfuProgressListener);
        if (isDone){
            // Examples: null or "Watch" lead to a download, while "DFU_X1" or "DFU_TEXT" go on to
            // the folder check or to local mode.
            if(TextUtils.isEmpty(dfuTargetName) || !dfuTargetName.startsWith("DFU")){
                onDownloadFile();
                return;
            }
            if(!isLocality) {
                //针对升级方式还能保持 不销毁原界面  防止该界面重复下载(已下载的不再重复下载)
                newFMFilePath = getFilesAllName(requireActivity().getFilesDir() + "/firmware/");
                if (!TextUtils.isEmpty(newFMFilePath)) {
                    readyToOpenDFU();
                }
                // Set whether or not a file was found, so this check happens once.
                isDone = false;
            }else{
                // isDone stays true in local mode, so every resume with a non-empty firmwareUrl
                // calls readyToOpenDFU again.
                if(!TextUtils.isEmpty(firmwareUrl)){
                    readyToOpenDFU();
                }
            }
        }
    }

    /**
     * Returns the absolute path of the first entry. For a missing or empty folder it returns null
     * after starting a download as a side effect.
     */
    public String getFilesAllName(String path) {
        File file=new File(path);
        File[] fs = file.listFiles();
        if(fs == null || fs.length == 0){
            Log.e("error", "空目录");
            onDownloadFile();
            return null;
        }
        return fs[0].getAbsolutePath();
    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 准备打开 DFU模式
     */
    private void readyToOpenDFU() {
        // Each path leads to a DFU target. A device that has already been scanned skips opening
        // DFU mode, and otherwise the watch is asked to switch into DFU mode first.
        if (mToUpgradeDfuTarg!=null) {
            //已扫描到DfuTarget， 取出已扫描到 的 dfuTarg
            dfuManager.setDfuTarg(mToUpgradeDfuTarg);
        }else{
            //直接去 打开DFU模式
            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
            onOpenDfu();
        }
    }


    /**
     开启dfu模式
     */
    private void onOpenDfu(){
        // dfuManager is null when initialize found neither a usable device nor a target name.
        if (dfuManager == null) {
            Log.d(TAG, "onOpenDfu: dfuManager is null");
            mTextView.setText(R.string.dfu_status_open_failed);
            return;
        }
        // The outcome comes back through dfuManagerDelegate.onOpenDfuStateChanged.
        dfuManager.attemptOpenDfuMode();
    }


    /**
     扫描到 dfuTarget 后, 直接进入上传阶段
     */
    public void onUpload() {
        //准备上传.
        Log.d(TAG, ".onUpload()-->mFilePath = " + newFMFilePath);
        // The UPLOAD tag sets isUpload, which keeps the timer from closing the page during the
        // transfer.
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_UPLOAD);
        // Local mode uploads from firmwareUrl. Otherwise the path comes from the download or from
        // the firmware folder.
        if(isLocality) {
            dfuManager.onUpload(getContext(), firmwareUrl);
        }else{
            BHUartBinder.getInstance().setUartConnectionState();
            //调用 即 直接去连接DfuTarget 再上传.
            dfuManager.onUpload(getContext(), newFMFilePath);
        }
    }

    /**
     * Starts the upload again right away with the same file, and is called from onDfuAborted.
     */
    private void readyToUpload() {
        //直接重新上传
        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_UPLOAD);
        onUpload();
    }

    /**
     * Maps DfuManager's open and scan states to label text and to the next step. Each callback
     * posts its work to the UI thread.
     */
    private IDfuManagerDelegate dfuManagerDelegate = new IDfuManagerDelegate() {
        @Override
        public void onOpenDfuStateChanged(int state) {
            FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                switch (state) {
                    case DfuManager.OPEN_DFU_OPENING:
                        mTextView.setText(R.string.dfu_status_opening);
                        progressBar.setTextContent(getString(R.string.dfu_status_opening));
                        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    case DfuManager.OPEN_DFU_OPENED:
                        FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                            mTextView.setText(R.string.dfu_status_open_success);
                            progressBar.setTextContent(getString(R.string.dfu_status_open_success));
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        });
                        // Scanning starts as soon as DFU mode is open, and its results arrive in
                        // onScannerStateChanged.
                        dfuManager.searchDfuTarget();//交接扫描
                        Logger.d("dfuManagerDelegate: 搜索");
                        break;
                    case DfuManager.OPEN_DFU_FAILED:
                        mTextView.setText(R.string.dfu_status_open_failed);
                        progressBar.setTextContent(getString(R.string.dfu_status_open_failed));
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    // A device busy syncing cannot enter DFU mode. The label goes back to OpenDfu
                    // and no retry is started here.
                    case DfuManager.OPEN_DFU_SYNCING:
                        ToastUtils.toast(getContext(), R.string.device_msg_syncing);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    case DfuManager.OPEN_DFU_NOT_CONNECTED:
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    default:

                }

            });

        }

        @Override
        public void onScannerStateChanged(int state) {
            FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                switch (state) {
                    case DfuManager.SCANNER_SEARCHING:
                        mTextView.setText(R.string.dfu_status_searching);
                        progressBar.setTextContent(getString(R.string.dfu_status_searching));
                        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    case DfuManager.SCANNER_STOPPED:
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    // Finding the target starts the upload at once, with no user action.
                    case DfuManager.SCANNER_TARGET_FOUND:
                        FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                            progressBar.setTextContent(getString(R.string.dfu_status_target_found));
                            mTextView.setText(R.string.dfu_status_target_found);
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_UPLOAD);
                        });
                        onUpload();
                        break;
                    // No new scan is started. If the timer has not fired yet it will close the
                    // page, because isUpload is still false.
                    case DfuManager.SCANNER_TARGET_NOT_FOUND:
                        progressBar.setTextContent(getString(R.string.dfu_status_target_not_found));
                        mTextView.setText(R.string.dfu_status_target_not_found);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    default:
                }


            });

        }


    };

    /**
     * Reports the state of the firmware download. On completion it passes the saved file path into
     * the DFU flow.
     */
    private DownloadManager.IDownloadDelegate downloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(int state, Object result) {
            FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                switch (state) {
                    case DownloadManager.STATE_START:
                        mTextView.setText(R.string.dfu_status_download_start);
                        progressBar.setTextContent(getString(R.string.dfu_status_download_start));
                        // The bar is reset so the download progress starts from empty.
                        progressBar.setProgress(0);
                        break;
                    case DownloadManager.STATE_COMPLETE:
                        progressBar.setTextContent(getString(R.string.dfu_status_download_complete));
                        mTextView.setText(R.string.dfu_status_download_complete);
                        // For STATE_COMPLETE, result must be a String holding the path of the
                        // saved file.
                        newFMFilePath = (String) result;   // 在该文件夹下用于升级的固件文件路径
                        readyToOpenDFU();
                        Log.d(TAG, "下载完成：" + newFMFilePath);

                        break;
                    case DownloadManager.STATE_FAILED:
                        mTextView.setText(R.string.dfu_status_download_failed);
                        progressBar.setTextContent(getString(R.string.dfu_status_download_failed));
                        progressBar.setProgress(0);
                        // Cleared so that no stale path is uploaded. isDone stays false, so a
                        // resume does not start the download again.
                        newFMFilePath = null;
                        break;
                    case DownloadManager.STATE_DOWNLOADING:
                        mTextView.setText(R.string.dfu_status_downloading);
                        progressBar.setTextContent(getString(R.string.dfu_status_downloading));
                    default:

                }
            });
        }

        @Override
        public void onDownloadProgressChanged(int progress, long downloaded, long total) {
            FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                // The percentage is formatted into a string resource, for example 42 in the
                // download-progress text.
                String percentage = getString(R.string.dfu_status_download_progress,progress);
                progressBar.setTextContent(getString(R.string.dfu_status_downloading));
                progressBar.setProgress(progress);
                mTextView.setText(percentage);
            });
        }

    };

    /**
     * Receives DFU transfer events while registered. Each event updates the label and the round
     * bar, and completion, abort and error decide how the page ends.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting: deviceAddress = " + deviceAddress);
            mTextView.setText(R.string.dfu_status_connecting);
            progressBar.setTextContent(getString(R.string.dfu_status_connecting));
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_starting);
            progressBar.setTextContent(getString(R.string.dfu_status_starting));
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_switching_to_dfu);
            progressBar.setTextContent(getString(R.string.dfu_status_switching_to_dfu));
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_validating);
            progressBar.setTextContent(getString(R.string.dfu_status_validating));
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_disconnecting);
            progressBar.setTextContent(getString(R.string.dfu_status_disconnecting));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                // The upgrade flag is cleared both in memory and in stored settings only after a
                // successful transfer.
                BHDataManager.isFirmwareUpgrade = false;
                UserDefaults.setFirmwareUpgrade(false, getContext());
                mTextView.setText(R.string.dfu_status_completed);
                progressBar.setTextContent(getString(R.string.dfu_status_completed));
                progressBar.setProgress(100);
            });
            // isUpload is cleared and the firmware folder emptied before complete closes the page,
            // so no old file is left for the folder check in onResume.
            isUpload = false;
            clearFirmwareFiles();
            complete();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_aborted);
            progressBar.setTextContent(getString(R.string.dfu_status_aborted));
            // An abort starts the upload again at once with the same file, and the page stays
            // open.
            readyToUpload();
            // 取消DFU通知
            new Handler().postDelayed(() -> {
                ((NotificationManager) mActivity.
                        getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(283);
            },200);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // The percent value goes straight to the bar.
            progressBar.setProgress(percent);
            progressBar.setTextContent(getString(R.string.s_underway_upgrade));
            mTextView.setText(getString(R.string.dfu_UploadingPercentage,percent));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // Errors clear isUpload and the in-memory upgrade flag, cancel the notification with the
            // same id used on abort and completion, then return to the root page. The stored flag
            // stays, so the search screen can flash a watch left in DFU mode. No retry is started
            // here.
            isUpload = false;
            BHDataManager.isFirmwareUpgrade = false;
            new Handler().postDelayed(() -> {
                ((NotificationManager) mActivity.
                        getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(283);
                restartApp();
            },200);
        }

    };
    /**
     * Waits 400 ms, cancels the DFU notification under the same id used on abort and error, and
     * then returns to the root page.
     */
    private void complete(){
        new Handler().postDelayed(() -> {
            ((NotificationManager) mActivity.
                    getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(283);
            restartApp();
        },400);
    }

    /**
     * Does nothing unless the fragment is attached to a navigation fragment. In that case
     * auto-connect is not restored either.
     */
    private void restartApp(){
        if(isAttachedToNavigationFragment()){

            //恢复自动连接功能
            BHUartBinder.getInstance().setAutoConnect(true);
            BHUartBinder.getInstance().checkUartConnection(getContext());
            // Pops every page above the root, so the page that opened this one closes as well.
            requireNavigationFragment().popToRoot(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_s_firmware_upgrade;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always reported as handled, so the user cannot leave by back press. The page
        // closes through the timer, after completion or after an error.
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

}
