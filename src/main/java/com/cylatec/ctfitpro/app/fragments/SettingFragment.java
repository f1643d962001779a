/*
 * Builds and runs the device settings screen. initViewModels reads the first stored
 * ReceiveSettingData row through LitePal and builds a sectioned table model, using that row's
 * switch flags for the reminder cells' value text. MyDataSource and MyDelegate then serve that
 * model to the table. Taps switch on each cell's id to open editor fragments for a result, push
 * other fragments or send commands over the BHUartBinder singleton, and a long press on the
 * firmware cell opens FileSelectedDialog, whose chosen path goes to FmUpgradeManager. Between
 * onStart and onStop the fragment follows connection changes and device info updates, and
 * onFragmentResult redraws the row the click handler last recorded.
 */
package com.cylatec.ctfitpro.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHControlDeviceInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.features.dialPlate.BHThumbTask;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.fragments.camera.CameraFragment;
import com.cylatec.ctfitpro.app.fragments.dialplate.DialPlateActivity;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.BHAlarmsFragment;
import com.cylatec.ctfitpro.app.fragments.mores.csv.CsvFragment;
import com.cylatec.ctfitpro.app.fragments.mores.firmware.FmUpgradeManager;
import com.cylatec.ctfitpro.app.fragments.mores.views.MessageInfoFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.PermissionFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.ProblemFeedbackFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.RemindEditFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.SearchFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.SportHeartRemindFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.SupperCenterFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.TimeDateSettingFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsCategoryCell;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsCategoryCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCell;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.cylatec.ctfitpro.app.managers.ConnectionDelegate;
import com.cylatec.ctfitpro.app.util.AGpsPermissionHelper;
import com.cylatec.ctfitpro.product.ProductConfig;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

public class SettingFragment extends BaseFragment implements ConnectionDelegate.OnConnectionChangedListener {
    /**
     * Cell ids tag each cell model and are the case labels of the click and long-click switches,
     * so any two ids that appear in one switch must differ. The editor helpers also reuse a cell's
     * id as its request code.
     */
    private static final int CELL_ID_ADD_DEVICE = 0;
    private static final int CELL_ID_MESSAGE_PUSH = 2;

    public static final int CELL_ID_CALL_REMIND = 3;

    public static final int CELL_ID_UNIT_SETTINGS = 4;
    public static final int CELL_ID_DATE_TIME = 5;
    public static final int CELL_ID_SPORT_HEART_REMIND = 15;

    private static final int CELL_ID_TAKE_PHOTO = 9;
    private static final int CELL_ID_FIND_DEVICE = 8;
    public static final int CELL_ID_SEDENTARY_REMIND = 11;
    public static final int CELL_ID_TAKE_PILLS = 12;
    public static final int CELL_ID_DRINK_REMIND = 13;
    public static final int CELL_ID_RAISE_WAKE = 14;
    public static final int CELL_ID_HEART_MONITOR = 6;
    private static final int CELL_ID_PERMISSION = 1;
    private static final int CELL_ID_ALARM_SETTING = 7;
    public static final int CELL_ID_MARK_REMIND = 10;

    private static final int CELL_ID_SCREEN_SETTINGS = 16;
    private static final int CELL_ID_DATA_SHARE = 17;
    private static final int CELL_ID_USER_DATA = 18;
    private static final int CELL_ID_FACTROY_RESET = 19;
    private static final int CELL_ID_USER_HELP = 20;
    private static final int CELL_ID_UPGRADE_FIRMWARE = 21;
    private static final int CELL_ID_ABOUT = 23;
    private static final int CELL_ID_DELETE_DEVICE = 24;
    private static final int CELL_ID_FEEDBACK = 22;

    /**
     * Ids 25 to 28 map in the click switch to direct device reads or commands rather than to a
     * screen.
     */
    private static final int CELL_ID_TIME_DEVICE = 25;
    private static final int CELL_ID_TEXT_DEVICE1 = 26;
    private static final int CELL_ID_TEXT_DEVICE2 = 27;
    private static final int CELL_ID_TEXT_DEVICE3 = 28;
    private static final int CELL_ID_TEXT_DEVICE4 = 29;
    private static final int CELL_ID_TEXT_DEVICE5 = 30;

    /**
     * The delegate reports back to this fragment through OnConnectionChangedListener. It is
     * started in onStart and stopped in onStop, so connection callbacks arrive only while the
     * fragment is started.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);

    /**
     * Found in onViewCreated. Row reloads after connection changes, unbinding and editor results
     * all go through it.
     */
    private UITableView mTableView;
    /**
     * Built once in initViewModels. Both MyDataSource and MyDelegate resolve sections, rows and
     * cell models from it, so it must exist before either is attached to the table.
     */
    private UITableViewModel mTableViewModel;
    /**
     * Kept as a field because onConnected, onDisconnected and tryingRemoveDevice rewrite its
     * title. It is the only cell of the first section, which is why those methods reload index
     * path (0, 0).
     */
    private SettingsCategoryCellModel addDeviceCellModel;
    private SettingsMoreCellModel messagePushCellModel;
    private SettingsMoreCellModel callRemindCellModel;
    private SettingsMoreCellModel unitSettingCellModel;
    private SettingsMoreCellModel dataTimeCellModel;
    private SettingsMoreCellModel heartMonitorCellModel;
    private SettingsMoreCellModel alarmSettingCellModel;
    private SettingsMoreCellModel markRemindCellModel;
    private SettingsMoreCellModel findDeviceCellModel;
    private SettingsMoreCellModel sedentaryRemindCellModel;
    private SettingsMoreCellModel permissionCellModel;
    private SettingsMoreCellModel takePictureCellModel;
    private SettingsMoreCellModel screenSaverCellModel;
    private SettingsMoreCellModel dataShareCellModel;
    private SettingsMoreCellModel userHelpCellModel;
    private SettingsMoreCellModel aboutCellModel;
    private SettingsMoreCellModel factoryResetCellModel;
    private SettingsMoreCellModel updateFirmwareCellModel;
    private SettingsMoreCellModel raiseWakeCellModel;
    private SettingsMoreCellModel proplemFeedbackCellModel;
    private SettingsMoreCellModel sportHeartrateRemindCellModel;

    private SettingsMoreCellModel drinkRemindCellModel;
    private SettingsMoreCellModel takePillsCellModel;

    private SettingsMoreCellModel deleteCellModel;

    private SettingsMoreCellModel userDataCellModel;
    /**
     * Set at the start of each tap and read by onFragmentResult, so the row redrawn after an
     * editor closes is the one the user opened.
     */
    private NSIndexPath mLastSelectedIndexPath;
    private boolean needsResetUserModel = true;
    /**
     * Shared by two upgrade paths: a tap on the firmware cell calls checkNewVersionAndUpgrade, and
     * a file picked in FileSelectedDialog goes to goToUpgrade.
     */
    private FmUpgradeManager mUpgradeController = new FmUpgradeManager(this);
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. The
     * device-time branch of mObserver posts its toast through it.
     */
    private Handler mHandler = new Handler();

    /**
     * One observer serves both registrations made in onStart, and the key decides which branch
     * runs. Keys other than the two checked here are ignored.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object model, String key, String value) {
            // The model's string form is wrapped in UpdateTimeRunnable and posted, so the toast is
            // shown on mHandler's thread and not inside the callback.
            if (key.equals("DeviceTime_pro")) {
                mHandler.post(new UpdateTimeRunnable(String.valueOf(model)));
            } else if (key.equals("DeviceInfo_pro")) {
                // Builds the key pair for the dial thumbnail update from the current device info:
                // the factory string and the first part of the model string.
                BHDeviceInfoExtension deviceInfo = BHDataManager.getInstance().deviceInfoExtension;
                // new String on the raw model bytes decodes them with the platform default
                // charset.
                String deviceModel = new String(deviceInfo.getDeviceInfo().dev_model);
                String factory = "CT";
                if (ProductConfig.isCtfitProFlavor()) {
                    factory = "CT";
                } else {
                    factory = new String(deviceInfo.getDeviceInfo().factory);
                }
                // The series key is the first three characters of the model. For a model string
                // "ABC123" it is "ABC". A model shorter than three characters makes substring
                // throw StringIndexOutOfBoundsException.
                String sred = deviceModel.substring(0, 3);
                BHThumbTask mbThumbTask = new BHThumbTask(MyApplication.getInstance());
                mbThumbTask.updateThumbnail(factory, sred);
            }
        }
    };
    /**
     * Replaced by a new dialog on each delayed long-press run. The item listener checks it before
     * acting.
     */
    private FileSelectedDialog mFileSelectedDialog;
    private String mSelectedFilePath;
    /**
     * Attached to each new FileSelectedDialog before it is shown. A row click starts an upgrade
     * from that file.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are dropped when no dialog exists or it has already closed, so a late click
            // cannot start a second upgrade.
            if (mFileSelectedDialog == null || !mFileSelectedDialog.isShowing()) {
                return;
            }
            mFileSelectedDialog.dismiss();
            // The dialog is dismissed first, then the list position is turned into a path by
            // indexing the same file array the adapter shows.
            mSelectedFilePath = mFileSelectedDialog.getSelectedFilePath(position);
            // The picked path goes to the upgrade manager along with the "DFU_TEXT" argument,
            // skipping the version check that the tap path does.
            mUpgradeController.goToUpgrade(mSelectedFilePath, "DFU_TEXT");
        }
    };

    /**
     * The layout must contain the view with id fragment_settings_tableView, which onViewCreated
     * casts to UITableView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The order matters here: initViewModels runs before the data source and delegate are set,
        // because both read mTableViewModel as soon as the table asks for rows.
        mTableView = (UITableView) findViewById(R.id.fragment_settings_tableView);
        mTableView.setContentTopOffset(0);
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void onRightTitleClicked() {
        // The right title button opens sharing only when the host is MainActivity. In any other
        // host the tap does nothing.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onShareAction();
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // The left title button starts the device search only while disconnected. When connected
        // the tap does nothing. The search is presented for a result using the add-device cell.
        if (!BHUartBinder.getInstance().isConnected()) {
            this.gotoSearch(addDeviceCellModel);

        }
    }

    /**
     * Same location and permission gate as the one-argument overload, but it asks for permission
     * through requestAGpsPermission1 with fragmentActivity and pushes a new SearchFragment instead
     * of presenting one for a result.
     */
    private void gotoSearch() {
        // With location services off, a dialog that cannot be cancelled offers only a button to
        // the system location settings. The search does not continue in this pass, so the user has
        // to trigger it again.
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.agps_message_location_off);
            dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到系统的定位服务
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            // The search screen opens only when the helper reports the permission as granted.
            boolean isGranted = AGpsPermissionHelper.requestAGpsPermission1(fragmentActivity);
            if (isGranted) {
                SearchFragment addDeviceFragment = new SearchFragment();
                addDeviceFragment.setRequestCode(1);
                requireNavigationFragment().pushFragment(new SearchFragment(), true);
            }
        }
    }

    /**
     * Five sections are appended in display order, and only the first gets a header title. Rows
     * are dispatched by cell id, not by position, except for the add-device row, which has to stay
     * at section 0, row 0.
     */
    private void initViewModels() {
        // Precondition: a ReceiveSettingData row must already be stored. If findFirst returns
        // null, the first switch read below throws NullPointerException.
        ReceiveSettingData rsd = LitePal.findFirst(ReceiveSettingData.class);
        mTableViewModel = new UITableViewModel();
        // The first section holds only the add-device cell, a SettingsCategoryCellModel, which
        // gives it the category cell layout in MyDataSource.
        UITableViewSectionModel sec1 = mTableViewModel.appendNewSectionModel();
        sec1.setSectionHeaderTitle(getText(R.string.setting_more_my_device));
        addDeviceCellModel = new SettingsCategoryCellModel();
        addDeviceCellModel.setTitleText(getText(R.string.setting_more_add_device));
        addDeviceCellModel.setCellId(CELL_ID_ADD_DEVICE);
        addDeviceCellModel.categoryIcon = R.mipmap.ic_add_device;
        sec1.addCellModel(addDeviceCellModel);

        // This section holds the permission entry and the switch-backed reminder cells. For each
        // switch cell, mContext and enabled are set before updateValueText is called.
        UITableViewSectionModel sec3 = mTableViewModel.appendNewSectionModel();
        permissionCellModel = new SettingsMoreCellModel();
        permissionCellModel.setTitleText(getText(R.string.setting_more_permission));
        permissionCellModel.setCellId(CELL_ID_PERMISSION);
        permissionCellModel.categoryIcon = R.mipmap.ic_permission_setting;
        sec3.addCellModel(permissionCellModel);

        messagePushCellModel = new SettingsMoreCellModel();
        messagePushCellModel.setTitleText(getText(R.string.setting_more_message_push));
        messagePushCellModel.setCellId(CELL_ID_MESSAGE_PUSH);
        messagePushCellModel.categoryIcon = R.mipmap.ic_message_push;
        messagePushCellModel.mContext = mActivity;
        // A stored switch value counts as enabled when it is nonzero, so 1 gives true and 0 gives
        // false. The same rule applies to the other switch cells below.
        messagePushCellModel.enabled = rsd.messageRemindSwitch != 0;
        messagePushCellModel.updateValueText();
        sec3.addCellModel(messagePushCellModel);

        callRemindCellModel = new SettingsMoreCellModel();
        callRemindCellModel.setTitleText(getText(R.string.setting_more_call_remind));
        callRemindCellModel.setCellId(CELL_ID_CALL_REMIND);
        callRemindCellModel.categoryIcon = R.mipmap.ic_call_reminder;
        callRemindCellModel.mContext = mActivity;
        callRemindCellModel.enabled = rsd.callRemindSwitch != 0;
        callRemindCellModel.updateValueText();
        sec3.addCellModel(callRemindCellModel);

        heartMonitorCellModel = new SettingsMoreCellModel();
        heartMonitorCellModel.setTitleText(getText(R.string.setting_more_heartrate_monitor));
        heartMonitorCellModel.setCellId(CELL_ID_HEART_MONITOR);
        heartMonitorCellModel.categoryIcon = R.mipmap.ic_heartrate_monitor;
        heartMonitorCellModel.mContext = mActivity;
        heartMonitorCellModel.enabled = rsd.heartDetectionSwitch != 0;
        heartMonitorCellModel.updateValueText();
        sec3.addCellModel(heartMonitorCellModel);

        raiseWakeCellModel = new SettingsMoreCellModel();
        raiseWakeCellModel.setTitleText(getText(R.string.settings_device_raise_to_wake));
        raiseWakeCellModel.setCellId(CELL_ID_RAISE_WAKE);
        raiseWakeCellModel.categoryIcon = R.mipmap.ic_raise_wake;
        raiseWakeCellModel.mContext = mActivity;
        raiseWakeCellModel.enabled = rsd.raiseWakeSwitch != 0;
        raiseWakeCellModel.updateValueText();
        sec3.addCellModel(raiseWakeCellModel);


        sedentaryRemindCellModel = new SettingsMoreCellModel();
        sedentaryRemindCellModel.setTitleText(getText(R.string.settings_sports_sedentary_alarm));
        sedentaryRemindCellModel.setCellId(CELL_ID_SEDENTARY_REMIND);
        sedentaryRemindCellModel.categoryIcon = R.mipmap.ic_sedentary_reminder;
        sedentaryRemindCellModel.mContext = mActivity;
        sedentaryRemindCellModel.enabled = rsd.sedentarySwitch != 0;
        sedentaryRemindCellModel.updateValueText();
        sec3.addCellModel(sedentaryRemindCellModel);

        sportHeartrateRemindCellModel = new SettingsMoreCellModel();
        sportHeartrateRemindCellModel.setTitleText(getText(R.string.setting_more_sport_heartrate_remind));
        sportHeartrateRemindCellModel.setCellId(CELL_ID_SPORT_HEART_REMIND);
        sportHeartrateRemindCellModel.categoryIcon = R.mipmap.ic_heartrate_alarm;
        sportHeartrateRemindCellModel.mContext = mActivity;
        sportHeartrateRemindCellModel.enabled = rsd.sportHeartHighSwitch != 0;
        sportHeartrateRemindCellModel.updateValueText();
        sec3.addCellModel(sportHeartrateRemindCellModel);

        markRemindCellModel = new SettingsMoreCellModel();
        markRemindCellModel.setTitleText(getText(R.string.setting_more_mark_remind));
        markRemindCellModel.setCellId(CELL_ID_MARK_REMIND);
        markRemindCellModel.categoryIcon = R.mipmap.ic_mark_remink;
        markRemindCellModel.mContext = mActivity;
        markRemindCellModel.enabled = true;
        // The second assignment wins, so the mark reminder's state comes only from the stored
        // stepsWarn value.
        markRemindCellModel.enabled = rsd.stepsWarn != 0;
        markRemindCellModel.updateValueText();
        sec3.addCellModel(markRemindCellModel);


        // The fourth section holds format and device display entries. These cells get no context
        // or enabled state, so updateValueText is not called for them.
        UITableViewSectionModel sec4 = mTableViewModel.appendNewSectionModel();
        unitSettingCellModel = new SettingsMoreCellModel();
        unitSettingCellModel.setTitleText(getText(R.string.setting_more_unit));
        unitSettingCellModel.setCellId(CELL_ID_UNIT_SETTINGS);
        unitSettingCellModel.categoryIcon = R.mipmap.ic_units_settings;
        sec4.addCellModel(unitSettingCellModel);

        dataTimeCellModel = new SettingsMoreCellModel();
        dataTimeCellModel.setTitleText(getText(R.string.setting_more_date_time_format));
        dataTimeCellModel.setCellId(CELL_ID_DATE_TIME);
        dataTimeCellModel.categoryIcon = R.mipmap.ic_time_date;
        sec4.addCellModel(dataTimeCellModel);

        screenSaverCellModel = new SettingsMoreCellModel();
        screenSaverCellModel.setTitleText(getText(R.string.setting_more_screen_saver));
        screenSaverCellModel.setCellId(CELL_ID_SCREEN_SETTINGS);
        screenSaverCellModel.categoryIcon = R.mipmap.ic_screen_saver;
        sec4.addCellModel(screenSaverCellModel);

        alarmSettingCellModel = new SettingsMoreCellModel();
        alarmSettingCellModel.setTitleText(getText(R.string.setting_more_alarm));
        alarmSettingCellModel.setCellId(CELL_ID_ALARM_SETTING);
        alarmSettingCellModel.categoryIcon = R.mipmap.ic_alarm;
        sec4.addCellModel(alarmSettingCellModel);

        // The fifth section groups device tools (find, camera, share, export, firmware). Several
        // of them check the connection when tapped.
        UITableViewSectionModel sec5 = mTableViewModel.appendNewSectionModel();

        findDeviceCellModel = new SettingsMoreCellModel();
        findDeviceCellModel.setTitleText(getText(R.string.setting_more_find_device));
        findDeviceCellModel.setCellId(CELL_ID_FIND_DEVICE);
        findDeviceCellModel.categoryIcon = R.mipmap.ic_find_device;
        sec5.addCellModel(findDeviceCellModel);

        takePictureCellModel = new SettingsMoreCellModel();
        takePictureCellModel.setTitleText(getText(R.string.setting_more_take_picture));
        takePictureCellModel.setCellId(CELL_ID_TAKE_PHOTO);
        takePictureCellModel.categoryIcon = R.mipmap.ic_photo;
        sec5.addCellModel(takePictureCellModel);

        dataShareCellModel = new SettingsMoreCellModel();
        dataShareCellModel.setTitleText(getText(R.string.setting_more_data_share));
        dataShareCellModel.setCellId(CELL_ID_DATA_SHARE);
        dataShareCellModel.categoryIcon = R.mipmap.ic_data_share;
        sec5.addCellModel(dataShareCellModel);

        userDataCellModel = new SettingsMoreCellModel();
        userDataCellModel.setTitleText(getText(R.string.settings_export_personal_data));
        userDataCellModel.setCellId(CELL_ID_USER_DATA);
        userDataCellModel.categoryIcon = R.mipmap.ic_personal_data;
        sec5.addCellModel(userDataCellModel);


        updateFirmwareCellModel = new SettingsMoreCellModel();
        updateFirmwareCellModel.setTitleText(getText(R.string.setting_more_update_firmware));
        updateFirmwareCellModel.setCellId(CELL_ID_UPGRADE_FIRMWARE);
        updateFirmwareCellModel.categoryIcon = R.mipmap.ic_update_firmware;
        sec5.addCellModel(updateFirmwareCellModel);


        // The last section holds help, feedback, factory reset, about and unbind.
        UITableViewSectionModel sec6 = mTableViewModel.appendNewSectionModel();
        userHelpCellModel = new SettingsMoreCellModel();
        userHelpCellModel.setTitleText(getText(R.string.setting_more_user_help));
        userHelpCellModel.setCellId(CELL_ID_USER_HELP);
        userHelpCellModel.categoryIcon = R.mipmap.ic_user_help;
        sec6.addCellModel(userHelpCellModel);

        // The feedback row is added only on API level 29 or lower. Where it is missing, the later
        // rows shift up by one, which does not matter because taps are resolved by cell id.
        if (Build.VERSION.SDK_INT <= 29) {
            proplemFeedbackCellModel = new SettingsMoreCellModel();
            proplemFeedbackCellModel.setTitleText(getText(R.string.setting_proplem_feedback_title));
            proplemFeedbackCellModel.setCellId(CELL_ID_FEEDBACK);
            proplemFeedbackCellModel.categoryIcon = R.mipmap.ic_problem_feedback;
            sec6.addCellModel(proplemFeedbackCellModel);
        }

        factoryResetCellModel = new SettingsMoreCellModel();
        factoryResetCellModel.setTitleText(getText(R.string.device_restore_factory));
        factoryResetCellModel.setCellId(CELL_ID_FACTROY_RESET);
        factoryResetCellModel.categoryIcon = R.mipmap.ic_factory_reset;
        sec6.addCellModel(factoryResetCellModel);

        aboutCellModel = new SettingsMoreCellModel();
        aboutCellModel.setTitleText(getText(R.string.about_title));
        aboutCellModel.setCellId(CELL_ID_ABOUT);
        aboutCellModel.categoryIcon = R.mipmap.ic_above;
        sec6.addCellModel(aboutCellModel);

        deleteCellModel = new SettingsMoreCellModel();
        deleteCellModel.setTitleText(getText(R.string.device_unbind));
        deleteCellModel.setCellId(CELL_ID_DELETE_DEVICE);
        deleteCellModel.categoryIcon = R.mipmap.ic_delete_device;
        sec6.addCellModel(deleteCellModel);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
    }

    /**
     * Shows a long toast. UpdateTimeRunnable uses it for device time values.
     */
    private void show(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Carries the device time string from the observer callback into the posted runnable.
     */
    private class UpdateTimeRunnable implements Runnable {

        String value;

        public UpdateTimeRunnable(String value) {
            this.value = value;
        }

        @Override
        public void run() {
            show(String.valueOf(value));
        }
    }

    @Override
    public void onStart() {
        // The connection delegate starts first, then the shared observer registers for end info
        // and device info. onStop undoes both, so the singleton does not keep calling a stopped
        // fragment.
        super.onStart();
        mConnectionDelegate.onStart();

        BHDataManager.getInstance().addObserverForDeviceEndInfo(mObserver);
        BHDataManager.getInstance().addObserverForDeviceInfo(mObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        mConnectionDelegate.onStop();
        // Removes the same observer instance that onStart added, so both calls must keep using
        // mObserver.
        BHDataManager.getInstance().removeObserverForDeviceEndInfo(mObserver);
        BHDataManager.getInstance().removeObserverForDeviceInfo(mObserver);

    }

    @Override
    public void onConnected() {
        // On connect, the left title icon shows the connected state and the add-device row shows
        // the connected device's name.
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_connect));
        // The name is set directly on titleText, then (0, 0) is reloaded, which redraws the
        // add-device row.
        addDeviceCellModel.titleText = getDataManager().deviceInfoExtension.getDeviceName();
        mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 0));
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onDisconnected() {
        // Undoes onConnected: the left icon returns to the disconnected state and the first row
        // shows the add-device label again.
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_break));
        addDeviceCellModel.setTitleText(getText(R.string.setting_more_add_device));
        mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 0));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // The flag is cleared on every result, whatever the code.
        needsResetUserModel = false;

        // Only RESULT_OK redraws the row. Any other result code leaves it as it was. The row is
        // the one recorded in mLastSelectedIndexPath by the last tap.
        if (resultCode == Activity.RESULT_OK) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    /*-==========================构造CellModel并push或present各个View开始======================================*/
    private void gotoCellRemindEdit(SettingsMoreCellModel moreCellModel, int startHour, int startMinute, int endHour, int endMinute, int interval) {
        // The cell id becomes the request code, so for the sedentary row the editor is presented
        // with request code 11. Cells without a repeat interval pass 0 as interval.
        int requestCode = moreCellModel.getCellId();
        RemindEditFragment editFragment = new RemindEditFragment();
        editFragment.requestCode = requestCode;
        editFragment.moreCellModel = moreCellModel;
        editFragment.startHour = startHour;
        editFragment.startMinute = startMinute;
        editFragment.endHour = endHour;
        editFragment.endMinute = endMinute;
        editFragment.interval = interval;
        // The editor gets the cell model itself, and the result comes back through
        // onFragmentResult.
        presentFragmentForResult(requestCode, editFragment);
    }

    private void gotoMessageRemindEdit(SettingsMoreCellModel moreCellModel) {
        // Same pattern as gotoCellRemindEdit, without time arguments. The message push cell's id 2
        // is the request code.
        int requestCode = moreCellModel.getCellId();
        MessageInfoFragment editFragment = new MessageInfoFragment();
        editFragment.requestCode = requestCode;
        editFragment.moreCellModel = moreCellModel;
        presentFragmentForResult(requestCode, editFragment);
    }

    private void gotoSportHeartRemindEdit(SettingsMoreCellModel moreCellModel) {
        // Uses the sport heart rate cell's id 15 as the request code.
        int requestCode = moreCellModel.getCellId();
        SportHeartRemindFragment editFragment = new SportHeartRemindFragment();
        editFragment.requestCode = requestCode;
        editFragment.moreCellModel = moreCellModel;
        presentFragmentForResult(requestCode, editFragment);
    }

    private void gotoTimeDateSettingEdit(SettingsMoreCellModel moreCellModel) {
        // Shared by the unit and date-time cells. Only the request code (4 or 5) and the cell
        // model passed differ.
        int requestCode = moreCellModel.getCellId();
        TimeDateSettingFragment editFragment = new TimeDateSettingFragment();
        editFragment.requestCode = requestCode;
        editFragment.moreCellModel = moreCellModel;
        presentFragmentForResult(requestCode, editFragment);
    }

    private void gotoSearch(SettingsCategoryCellModel moreCellModel) {
        // Location services must be on before searching. Otherwise the dialog that cannot be
        // cancelled sends the user to system settings and nothing is presented.
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.agps_message_location_off);
            dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到系统的定位服务
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            // This overload asks through requestAGpsPermission with mActivity and goes on only
            // when it returns true.
            boolean isGranted = AGpsPermissionHelper.requestAGpsPermission(mActivity);
            if (isGranted) {
                // The add-device cell's id 0 is the request code, and the cell model is handed
                // over so the search screen can refer to it.
                int requestCode = moreCellModel.getCellId();
                SearchFragment addDeviceFragment = new SearchFragment();
                addDeviceFragment.requestCode = requestCode;
                addDeviceFragment.moreCellModel = moreCellModel;
                presentFragmentForResult(requestCode, addDeviceFragment);
            }
        }
    }

    /*-==========================构造CellModel并push或present各个View结束======================================*/
    private void showFindDevice() {
        // Needs a connection. When disconnected, a toast appears and no command is sent.
        if (!BHUartBinder.getInstance().isConnected()) {
            ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
        } else {
            // A return code of 0 counts as success. Any other value shows the failure toast and no
            // dialog.
            int retCode = BHUartBinder.getInstance().writeFindDeviceState(true);
            if (retCode != 0) {
                ToastUtils.toast(getContext(), "Failed to find your smart band.");
            } else {
                // On success, a sheet with a single OK action stays open until dismissed. The
                // dismiss listener does nothing.
                ActionSheet findDeviceDialog = new ActionSheet(getContext());
                findDeviceDialog.setMessage(R.string.device_find_device_message);
                findDeviceDialog.addAlertAction(new AlertAction(0, getString(R.string.btn_OK), null));
                findDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                findDeviceDialog.show(true);

            }
        }
    }

    private void upgradeFirmware() {
        if (!BHUartBinder.getInstance().isConnected()) {
            ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
            return;
        }
        // ProtocolUtils.isObtainModel must be true, meaning the device model has been fetched.
        // Until then a loading toast appears and no version check runs.
        if (!ProtocolUtils.isObtainModel) {
            ToastUtils.toast(getContext(), R.string.home_loading);
        } else {
            int newVersion = BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_version;
            String macAddress = BHDataManager.getInstance().deviceInfoExtension.getMacAddress();
            // A missing model byte array becomes an empty string, so the upgrade manager always
            // receives a non-null model.
            String newModel = BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model != null ?
                    new String(BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model) : "";
            // The model, firmware version and MAC address go to the upgrade manager, which does
            // the version check and any upgrade.
            mUpgradeController.checkNewVersionAndUpgrade(newModel, newVersion, macAddress);
        }
    }


    private void onRestoreFactory() {
        if (!BHUartBinder.getInstance().isConnected()) {
            ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
            return;
        }
        // Needs a connection. The confirmation text switches to the syncing variant when a data
        // sync is running.
        int messageResId = R.string.device_restore_factory_message;
        // While syncing, only the wording changes, and the reset can still be confirmed.
        if (BHUartBinder.getInstance().isSyncingData()) {
            messageResId = R.string.device_restore_factory_message_when_syncing;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(messageResId);
        dialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The command bytes come from BHControlDeviceInfo.getDataBytes with argument 14
                // and are sent through readDeviceTest with no callback.
                BHControlDeviceInfo mData = new BHControlDeviceInfo();
                // A return code of 0 shows the success toast. Any other value shows the failure
                // toast. Either way the dialog is then dismissed.
                int retcode = BHUartBinder.getInstance().readDeviceTest(mData.getDataBytes(14), null);
                if (retcode != 0) {
                    ToastUtils.toast(getContext(), "Failed to restore factory Settings.");
                } else {
                    ToastUtils.toast(getContext(), "Factory Settings restored successfully.");
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    public void tryingRemoveDevice() {
        if (!BHUartBinder.getInstance().isConnected()) {
            ToastUtils.toast(mActivity, R.string.device_msg_no_connection);
            return;
        }
        // Unbinding also needs a connection, and the warning text changes while a sync is running.
        int messageResId = R.string.device_confirm_to_unbind;
        if (BHUartBinder.getInstance().isSyncingData()) {
            messageResId = R.string.device_confirm_to_unbind_when_syncing;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(messageResId);
        dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the data manager removes the device, the first row is reset to the
                // add-device label and redrawn. This does not wait for onDisconnected.
                BHDataManager.getInstance().removeDevice();

                // Here the title is set through setTitleText, as onDisconnected does, and (0, 0)
                // is reloaded.
                addDeviceCellModel.setTitleText(getText(R.string.setting_more_add_device));
                mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 0));
                Toast.makeText(mActivity, R.string.device_unbind_success, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
    private void setupLayout() {
        // Must run after the dialog is shown, because it changes the live window's attributes. The
        // long-press path calls it right after show().
        int height = getResources().getDimensionPixelOffset(R.dimen.dialog_minHeight);
        WindowManager.LayoutParams params = mFileSelectedDialog.getWindow().getAttributes();
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // The width is the display width minus 40 pixels, so a 1080-pixel-wide display gives a
        // 1040-pixel dialog. The height comes from the dialog_minHeight dimension in pixels.
        params.width = point.x - 40;
        params.height = height;
        params.gravity = Gravity.CENTER_VERTICAL;
        mFileSelectedDialog.getWindow().setAttributes(params);
    }
    /**
     * Handles long presses and taps, resolving each index path to a cell model and switching on
     * its cell id.
     */
    class MyDelegate extends UITableViewDelegate {
        @Override
        public boolean onTableViewCellLongClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Only the firmware cell reacts to a long press. Other ids fall to the default branch
            // and do nothing here.
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            final int cellId = cellModel.getCellId();
            switch (cellId) {
                case CELL_ID_UPGRADE_FIRMWARE:
                    // Holding the firmware cell opens a local firmware file picker after a delay
                    Timer time_out = new Timer();
                    // The task runs after 3000 milliseconds on the Timer's own thread, which is
                    // why the dialog work is handed to runOnUiThread.
                    time_out.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                // The screen may have been left between the post and this run.
                                if (!isAdded()) {
                                    return;
                                }
                                // A new dialog is created each time. The item listener is attached
                                // before show(), and setupLayout resizes the window afterwards.
                                mFileSelectedDialog = new FileSelectedDialog(getContext());
                                mFileSelectedDialog.setOnItemClickListener(itemClickListener);
                                mFileSelectedDialog.show();
                                setupLayout();
                            });
                        }
                    }, 3000);
                    break;
                default:
                    break;
            }
            // The superclass result is returned for every id, including the firmware cell.
            return super.onTableViewCellLongClicked(tableView, cell, indexPath);
        }

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // The index path is recorded before dispatch, so a later onFragmentResult reloads this
            // row.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            final int cellId = cellModel.getCellId();
            switch (cellId) {
                case CELL_ID_ADD_DEVICE:
                    // 添加设备
                    if (!BHUartBinder.getInstance().isConnected()) {
                        // Disconnected: opens the search for a result. Only the add-device cell
                        // carries id 0, and it is a SettingsCategoryCellModel, which is what the
                        // cast expects.
                        gotoSearch((SettingsCategoryCellModel) cellModel);
                    } else {
                        // Connected: until the model has been fetched, a loading toast appears.
                        // After that, the device's model string is shown in a long toast, or
                        // nothing if the model bytes are null.
                        if (!ProtocolUtils.isObtainModel) {
                            ToastUtils.toast(getContext(), R.string.home_loading);
                        } else {
                            String newModel = "";
                            if (BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model != null) {
                                newModel = new String(BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model);
                                Toast.makeText(mActivity, newModel, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case CELL_ID_PERMISSION:
                    requireNavigationFragment().pushFragment(new PermissionFragment(), true);
                    break;
                case CELL_ID_MESSAGE_PUSH:
                    gotoMessageRemindEdit((SettingsMoreCellModel) cellModel);
                    break;
                case CELL_ID_CALL_REMIND:
                    // The call reminder window is read from the first settings row using only the
                    // four selected columns, and passed on with interval 0. A missing row makes
                    // the field reads throw.
                    int callRemindStartHour = 0;
                    int callRemindStartMinute = 0;
                    int callRemindEndHour = 0;
                    int callRemindEndMinute = 0;
                    // select limits the query to these columns, so other fields of the returned
                    // object are not loaded from the database.
                    ReceiveSettingData callRemindData = LitePal.select("callRemindStartHour", "callRemindStartMinute", "callRemindEndHour", "callRemindEndMinute").findFirst(ReceiveSettingData.class);
                    callRemindStartHour = callRemindData.callRemindStartHour;
                    callRemindStartMinute = callRemindData.callRemindStartMinute;
                    callRemindEndHour = callRemindData.callRemindEndHour;
                    callRemindEndMinute = callRemindData.callRemindEndMinute;
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, callRemindStartHour, callRemindStartMinute, callRemindEndHour, callRemindEndMinute, 0);
                    break;
                case CELL_ID_UNIT_SETTINGS:
                    // Both unit settings and date-time open the same editor, told apart by the
                    // cell model passed in.
                    gotoTimeDateSettingEdit((SettingsMoreCellModel) cellModel);
                    break;
                case CELL_ID_DATE_TIME:
                    gotoTimeDateSettingEdit((SettingsMoreCellModel) cellModel);
                    break;
                case CELL_ID_HEART_MONITOR:
                    int heartStartHour = 0;
                    int heartStartMinute = 0;
                    int heartEndHour = 0;
                    int heartEndMinute = 0;
                    ReceiveSettingData data = LitePal.select("heartStartHour", "heartStartMinute", "heartEndHour", "heartEndMinute").findFirst(ReceiveSettingData.class);
                    heartStartHour = data.heartStartHour;
                    heartStartMinute = data.heartStartMinute;
                    heartEndHour = data.heartEndHour;
                    heartEndMinute = data.heartEndMinute;
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, heartStartHour, heartStartMinute, heartEndHour, heartEndMinute, 0);
                    break;
                case CELL_ID_DELETE_DEVICE:
                    tryingRemoveDevice();
                    break;
                case CELL_ID_FACTROY_RESET:
                    onRestoreFactory();
                    break;
                case CELL_ID_UPGRADE_FIRMWARE:
                    upgradeFirmware();
                    break;
                case CELL_ID_FIND_DEVICE:
                    showFindDevice();
                    break;
                case CELL_ID_TAKE_PHOTO: {
                    boolean taskPhotoVal = AGpsPermissionHelper.requestCamaresPermission(mActivity);
                    if (taskPhotoVal) {
                        requireNavigationFragment().pushFragment(new CameraFragment(), true);
                    }
                }
                ;
                break;
                case CELL_ID_ALARM_SETTING:
                    requireNavigationFragment().pushFragment(new BHAlarmsFragment(), true);
                    break;
                case CELL_ID_USER_DATA:
                    requireNavigationFragment().pushFragment(new CsvFragment(), true);
                    break;
                case CELL_ID_SCREEN_SETTINGS:
                    // Three outcomes: disconnected shows a toast, connected and idle opens
                    // DialPlateActivity, and syncing shows the syncing toast.
                    if (!BHUartBinder.getInstance().isConnected()) {
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                    } else if (!BHUartBinder.getInstance().isSyncingData()) {
                        Intent intent = new Intent(mActivity, DialPlateActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.toast(getContext(), R.string.device_msg_syncing);
                    }
                    break;
                case CELL_ID_USER_HELP:
                    requireNavigationFragment().pushFragment(new SupperCenterFragment(), true);
                    break;
                case CELL_ID_ABOUT:
                    requireNavigationFragment().pushFragment(new AboutFragment(), true);
                    break;
                case CELL_ID_MARK_REMIND:
                    // The mark reminder editor starts from zeros for every time value and the
                    // interval, not from stored values.
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, 0, 0, 0, 0, 0);
                    break;
                case CELL_ID_SEDENTARY_REMIND:
                    int startHour = 0;
                    int startMinute = 0;
                    int endHour = 0;
                    int endMinute = 0;
                    int frequency = 0;
                    // The sedentary reminder is the only case here that also reads a stored
                    // frequency and passes it as the editor's interval.
                    ReceiveSettingData sedentaryRemindData = LitePal.select("sedentaryStartHour", "sedentaryStartMinute", "sedentaryEndHour", "sedentaryEndMinute", "sedentaryFrequency").findFirst(ReceiveSettingData.class);
                    startHour = sedentaryRemindData.sedentaryStartHour;
                    startMinute = sedentaryRemindData.sedentaryStartMinute;
                    endHour = sedentaryRemindData.sedentaryEndHour;
                    endMinute = sedentaryRemindData.sedentaryEndMinute;
                    frequency = sedentaryRemindData.sedentaryFrequency;
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, startHour, startMinute, endHour, endMinute, frequency);
                    break;
                case CELL_ID_TAKE_PILLS:
                    int takePillsStartHour = 0;
                    int takePillsStartMinute = 0;
                    int takePillsEndHour = 0;
                    int takePillsEndMinute = 0;
                    int takePillsFrequency = 0;
                    ReceiveSettingData takePillsData = LitePal.select("takePillsStartHour", "takePillsStartMinute", "takePillsEndHour", "takePillsEndMinute", "takePillsFrequency").findFirst(ReceiveSettingData.class);
                    takePillsStartHour = takePillsData.takePillsStartHour;
                    takePillsStartMinute = takePillsData.takePillsStartMinute;
                    takePillsEndHour = takePillsData.takePillsEndHour;
                    takePillsEndMinute = takePillsData.takePillsEndMinute;
                    takePillsFrequency = takePillsData.takePillsFrequency;
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, takePillsStartHour, takePillsStartMinute, takePillsEndHour, takePillsEndMinute, takePillsFrequency);
                    break;
                case CELL_ID_FEEDBACK:
                    requireNavigationFragment().pushFragment(new ProblemFeedbackFragment(), true);
                    break;
                case CELL_ID_DRINK_REMIND:
                    int drinkStartHour = 0;
                    int drinkStartMinute = 0;
                    int drinkEndHour = 0;
                    int drinkEndMinute = 0;
                    int drinkInterval = 0;
                    ReceiveSettingData drinkData = LitePal.select("drinkStartHour", "drinkStartMinute", "drinkEndHour", "drinkEndMinute", "takePillsFrequency").findFirst(ReceiveSettingData.class);
                    drinkStartHour = drinkData.drinkInterval;
                    drinkStartMinute = drinkData.drinkStartMinute;
                    drinkEndHour = drinkData.drinkEndHour;
                    drinkEndMinute = drinkData.drinkEndMinute;
                    drinkInterval = drinkData.drinkInterval;
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, drinkInterval, drinkStartMinute, drinkEndHour, drinkEndMinute, drinkInterval);

                    break;
                case CELL_ID_RAISE_WAKE:
                    int raiseWakeStartHour = 0;
                    int raiseWakeStartMinute = 0;
                    int raiseWakeEndHour = 0;
                    int raiseWakeEndMinute = 0;
                    ReceiveSettingData raiseWakeData = LitePal.select("raiseWakeStartHour", "raiseWakeStartMinute", "raiseWakeEndHour", "raiseWakeEndMinute").findFirst(ReceiveSettingData.class);
                    raiseWakeStartHour = raiseWakeData.raiseWakeStartHour;
                    raiseWakeStartMinute = raiseWakeData.raiseWakeStartMinute;
                    raiseWakeEndHour = raiseWakeData.raiseWakeEndHour;
                    raiseWakeEndMinute = raiseWakeData.raiseWakeEndMinute;
                    gotoCellRemindEdit((SettingsMoreCellModel) cellModel, raiseWakeStartHour, raiseWakeStartMinute, raiseWakeEndHour, raiseWakeEndMinute, 0);

                    break;
                case CELL_ID_SPORT_HEART_REMIND:
                    gotoSportHeartRemindEdit((SettingsMoreCellModel) cellModel);
                    break;
                case CELL_ID_TIME_DEVICE:
                    // Asks for the device time. The answer comes back through mObserver under the
                    // "DeviceTime_pro" key and is shown as a toast.
                    BHDataManager.getInstance().readDeviceTime();
                    break;
                case CELL_ID_TEXT_DEVICE1:
                    // These cases send bytes from BHControlDeviceInfo.getDataBytes with arguments
                    // 1, 2 and 4 through readDeviceTest. No callback is passed and the return code
                    // is not checked, so the screen gives no feedback.
                    BHControlDeviceInfo mData = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(mData.getDataBytes(1), null);
                    break;
                case CELL_ID_TEXT_DEVICE2:
                    BHControlDeviceInfo mData1 = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(mData1.getDataBytes(2), null);
                    break;
                case CELL_ID_TEXT_DEVICE3:
                    BHControlDeviceInfo mData2 = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(mData2.getDataBytes(4), null);
                    break;
            }


        }
    }

    /**
     * Delegates sections, rows, view types and header titles to mTableViewModel, and creates cells
     * by view type.
     */
    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            // Row counts come straight from the model, so rows added or removed in initViewModels
            // are reflected without changes here.
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            // View types are layout resource ids taken from each cell model. onCreateTableViewCell
            // compares them with the two settings cell layouts.
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Category cells (the add-device row) get a 60 dp minimum height and setting rows get
            // 48 dp. Both get a one-unit separator in color_line_back.
            if (viewType == R.layout.cell_settings_category) {
                UITableViewCell cell = SettingsCategoryCell.newInstance(getContext());
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 60));
                return cell;
            } else if (viewType == R.layout.cell_setting_more_item) {
                UITableViewCell cell = SettingsMoreCell.newInstance(getContext());
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 48));
                return cell;
            }
            // Any other view type gets a plain UITableViewCell built from that type.
            return new UITableViewCell<>(getContext(), viewType);
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Cells are reused, so each bind sets the model for the current index path again.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }
    }

    /**
     * File selection dialog
     */
    public class FileSelectedDialog extends Dialog {
        /**
         * fileList stays null when the firmware directory cannot be listed. In that case no
         * adapter is set and the list stays empty.
         */
        protected ListView listview;
        protected File[] fileList;

        /**
         * The content view is set before findViewById so the list view can be found, and initFile
         * then fills it.
         */
        public FileSelectedDialog(Context mContext) {
            super(mContext, R.style.SelectFileDialog);
            setContentView(R.layout.dialog_selectfile);

            listview = findViewById(R.id.selectFile_listView);
            initFile();
        }

        public void initFile() {
            // The firmware folder is Firmware inside the app's own external DCIM files directory,
            // and it is created when missing.
            String pathname = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "Firmware";
            File dcimFile = new File(pathname);
            if (!dcimFile.exists()) {
                dcimFile.mkdirs();
            }
            // listFiles returns null on an error or when the path is not a directory. It returns
            // an empty array for an empty folder, which shows an empty list. The order of the
            // entries is not guaranteed, and list positions follow this array.
            fileList = dcimFile.listFiles();
            if (fileList != null) {
                listview.setAdapter(new ListFileItemAdapter());
            }
        }

        /**
         * A null listener, or a list view that was not found, leaves the list without a click
         * handler.
         */
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            if (listview != null && listener != null) {
                listview.setOnItemClickListener(listener);
            }
        }

        /**
         * position must be a valid index into fileList. Positions from the list's own click events
         * satisfy this, because the adapter reports fileList.length as its count.
         */
        public String getSelectedFilePath(int position) {
            File file = fileList[position];
            String filePath = file.getPath();
            return filePath;
        }

        public String getSelectedFileName(int position) {
            File file = fileList[position];
            String filename = file.getName();
            return filename;
        }

        private class ListFileItemAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return fileList.length;
            }

            @Override
            public Object getItem(int position) {
                return fileList[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Uses the view holder pattern: a new row is inflated and tagged with its holder only
             * when no recycled view is given, and each bind just sets the file name.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_filelist, parent, false);
                    holder = new Holder();
                    holder.tv_filename = convertView.findViewById(R.id.filelist_tv_filename);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.tv_filename.setText(fileList[position].getName());
                return convertView;
            }

            class Holder {
                TextView tv_filename;
            }
        }
    }
}
