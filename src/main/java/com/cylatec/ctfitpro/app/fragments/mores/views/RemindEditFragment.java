/*
 * Edits one reminder-style setting: an on/off switch, for most kinds a start and end time, and for
 * three kinds an interval in hours. The caller sets requestCode, moreCellModel and the public
 * hour, minute and interval fields before the view is created. requestCode decides which table
 * sections exist and which group of ReceiveSettingData columns Save writes. initViewModels builds
 * the table from the first stored ReceiveSettingData row, and onResume builds the option pickers
 * that row clicks open. Save copies the cell models into the database, then writes them to the
 * device or sets the update flag.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.more.TimeIntervalCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.more.TimePickerCellModel;
import com.cylatec.ctfitpro.app.util.CalendarUtils;
import com.cylatec.ctfitpro.app.util.DialogUtil;

import org.litepal.LitePal;

/**
 * Table-driven settings screen. The index paths tested in MyDelegate depend on the section order
 * built in initViewModels: section 0 holds the switch, section 1 the start and end rows, and
 * section 2 the interval row.
 */
public class RemindEditFragment extends BaseFragment {

    protected UITableView mTableView;
    protected UITableViewModel mTableViewModel;
    /**
     * Index path of the last clicked row. Picker callbacks reload this row, so MyDelegate must set
     * it before any picker is shown.
     */
    private NSIndexPath mLastSelectedIndexPath;

    /**
     * Cell models that Save reads back. The start, end and interval models stay null when
     * requestCode leaves their section out, and the Save cases that read them are never reached
     * for those codes.
     */
    private SwitchTableViewCellModel switchCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;
    private TimeIntervalCellModel timeIntervalCellModel;
    /**
     * Rebuilt on every onResume and shown by MyDelegate. A picker stays null for a requestCode
     * that has no row for it.
     */
    private OptionsPickerView startPickerView;
    private OptionsPickerView endPickerView;
    private OptionsPickerView intervalPickerView;

    /**
     * Supplied by the caller. Its title heads the navigation bar, its enabled flag seeds the
     * switch, and Save writes the switch state back to it.
     */
    public SettingsMoreCellModel moreCellModel;
    /**
     * Selects the reminder kind. Codes 11, 12 and 13 have a time range and an interval; 14, 6 and
     * 3 have only the time range; 10 has only the switch. Save handles just these seven codes.
     */
    public int requestCode;

    /**
     * Seed the start and end rows and the pickers' initial wheel positions. Choosing in the start
     * or end picker overwrites the matching hour field.
     */
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    /**
     * Interval in minutes. It preselects the interval picker and sets its label, while the
     * interval row itself is seeded from the stored database row.
     */
    public int interval;



    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(final NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setFillStatusBar(true);
        // moreCellModel must already be set when the bar is created, because its title is read
        // here.
        bar.setTitle(moreCellModel.getTitleText());
        bar.setRightButtonTitle(getString(R.string.btn_save));
        bar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's cell model and the OK result are updated before the requestCode
                // switch. The caller's row therefore changes even for a code that the switch below
                // does not handle.
                moreCellModel.enabled=switchCellModel.checked;
                moreCellModel.updateValueText();
                setResult(Activity.RESULT_OK);
                // A new, unsaved object carries only the values to change, read from the cell
                // models rather than from the public hour fields. updateAll then applies those
                // values to every stored row.
                ReceiveSettingData mData=new ReceiveSettingData();
                switch (requestCode) {
                    case 11:
                        // LitePal's updateAll writes only fields that hold non-default values. An
                        // off switch is therefore stored as 0 through setToDefault, not by
                        // assigning 0.
                        if (switchCellModel.checked){
                            mData.sedentarySwitch = 1;
                        }else{
                            mData.setToDefault("sedentarySwitch");
                        }

                        // Interval in minutes as held by the cell model; for example, 120 after
                        // picking "2".
                        mData.sedentaryFrequency = timeIntervalCellModel.interval;
                        // Same rule for times. A zero hour or minute, as in a start of 00:00,
                        // would be skipped by updateAll if simply assigned, so setToDefault marks
                        // it to be stored as 0.
                        if(startTimeCellModel.hour==0){
                            mData.setToDefault("sedentaryStartHour");
                        }else{
                            mData.sedentaryStartHour = startTimeCellModel.hour;
                        }
                        if(startTimeCellModel.minute==0){
                            mData.setToDefault("sedentaryStartMinute");
                        }else{
                            mData.sedentaryStartMinute = startTimeCellModel.minute;
                        }
                        if(endTimeCellModel.hour==0){
                            mData.setToDefault("sedentaryEndHour");
                        }else{
                            mData.sedentaryEndHour = endTimeCellModel.hour;
                        }
                        if(endTimeCellModel.minute==0){
                            mData.setToDefault("sedentaryEndMinute");
                        }else{
                            mData.sedentaryEndMinute = endTimeCellModel.minute;
                        }
                        // The database is updated whether or not the device is connected.
                        mData.updateAll();
                        // When connected, the sedentary settings are sent now. Otherwise the
                        // update-setting flag is set in UserDefaults and a no-connection toast is
                        // shown.
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserSedentarinessInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Same pattern as case 11, using the takePills columns and the medicine write.
                    case 12:
                        if (switchCellModel.checked){
                            mData.takePillsSwitch = 1;
                        }else{
                            mData.setToDefault("takePillsSwitch");
                        }
                        mData.takePillsFrequency = timeIntervalCellModel.interval;
                        if(startTimeCellModel.hour==0){
                            mData.setToDefault("takePillsStartHour");
                        }else{
                            mData.takePillsStartHour = startTimeCellModel.hour;
                        }
                        if(startTimeCellModel.minute==0){
                            mData.setToDefault("takePillsStartMinute");
                        }else{
                            mData.takePillsStartMinute = startTimeCellModel.minute;
                        }
                        if(endTimeCellModel.hour==0){
                            mData.setToDefault("takePillsEndHour");
                        }else{
                            mData.takePillsEndHour = endTimeCellModel.hour;
                        }
                        if(endTimeCellModel.minute==0){
                            mData.setToDefault("takePillsEndMinute");
                        }else{
                            mData.takePillsEndMinute = endTimeCellModel.minute;
                        }
                        mData.updateAll();
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserMedicineInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Same pattern using the drink columns; here the interval goes to
                    // drinkInterval.
                    case 13:
                        if (switchCellModel.checked){
                            mData.drinkSwitch = 1;
                        }else{
                            mData.setToDefault("drinkSwitch");
                        }

                        mData.drinkInterval = timeIntervalCellModel.interval;
                        if(startTimeCellModel.hour==0){
                            mData.setToDefault("drinkStartHour");
                        }else{
                            mData.drinkStartHour = startTimeCellModel.hour;
                        }
                        if(startTimeCellModel.minute==0){
                            mData.setToDefault("drinkStartMinute");
                        }else{
                            mData.drinkStartMinute = startTimeCellModel.minute;
                        }
                        if(endTimeCellModel.hour==0){
                            mData.setToDefault("drinkEndHour");
                        }else{
                            mData.drinkEndHour = endTimeCellModel.hour;
                        }
                        if(endTimeCellModel.minute==0){
                            mData.setToDefault("drinkEndMinute");
                        }else{
                            mData.drinkEndMinute = endTimeCellModel.minute;
                        }
                        mData.updateAll();
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserDrinkInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Like the cases above but with no interval. It writes the raiseWake columns
                    // and sends the palming info.
                    case 14:
                        if (switchCellModel.checked){
                            mData.raiseWakeSwitch = 1;
                        }else {
                            mData.setToDefault("raiseWakeSwitch");
                        }
                        if(startTimeCellModel.hour==0){
                            mData.setToDefault("raiseWakeStartHour");
                        }else{
                            mData.raiseWakeStartHour = startTimeCellModel.hour;
                        }
                        if(startTimeCellModel.minute==0){
                            mData.setToDefault("raiseWakeStartMinute");
                        }else{
                            mData.raiseWakeStartMinute = startTimeCellModel.minute;
                        }
                        if(endTimeCellModel.hour==0){
                            mData.setToDefault("raiseWakeEndHour");
                        }else{
                            mData.raiseWakeEndHour = endTimeCellModel.hour;
                        }
                        if(endTimeCellModel.minute==0){
                            mData.setToDefault("raiseWakeEndMinute");
                        }else{
                            mData.raiseWakeEndMinute = endTimeCellModel.minute;
                        }
                        mData.updateAll();
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserPalmingInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Heart-rate detection window with no interval, sent with writeUserHrInfo.
                    case 6:
                        if (switchCellModel.checked){
                            mData.heartDetectionSwitch = 1;
                        }else{
                            mData.setToDefault("heartDetectionSwitch");
                        }
                        if(startTimeCellModel.hour==0){
                            mData.setToDefault("heartStartHour");
                        }else{
                            mData.heartStartHour = startTimeCellModel.hour;
                        }
                        if(startTimeCellModel.minute==0){
                            mData.setToDefault("heartStartMinute");
                        }else{
                            mData.heartStartMinute = startTimeCellModel.minute;
                        }
                        if(endTimeCellModel.hour==0){
                            mData.setToDefault("heartEndHour");
                        }else{
                            mData.heartEndHour = endTimeCellModel.hour;
                        }
                        if(endTimeCellModel.minute==0){
                            mData.setToDefault("heartEndMinute");
                        }else{
                            mData.heartEndMinute = endTimeCellModel.minute;
                        }
                        mData.updateAll();
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserHrInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Call-reminder window with no interval, sent with writeUserCallInfo.
                    case 3:
                        if (switchCellModel.checked){
                            mData.callRemindSwitch = 1;
                        }else{
                            mData.setToDefault("callRemindSwitch");
                        }
                        if(startTimeCellModel.hour==0){
                            mData.setToDefault("callRemindStartHour");
                        }else{
                            mData.callRemindStartHour = startTimeCellModel.hour;
                        }
                        if(startTimeCellModel.minute==0){
                            mData.setToDefault("callRemindStartMinute");
                        }else{
                            mData.callRemindStartMinute = startTimeCellModel.minute;
                        }
                        if(endTimeCellModel.hour==0){
                            mData.setToDefault("callRemindEndHour");
                        }else{
                            mData.callRemindEndHour = endTimeCellModel.hour;
                        }
                        if(endTimeCellModel.minute==0){
                            mData.setToDefault("callRemindEndMinute");
                        }else{
                            mData.callRemindEndMinute = endTimeCellModel.minute;
                        }
                        mData.updateAll();
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserCallInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Code 10 builds no time or interval rows, so only the stepsWarn switch is
                    // stored and sent.
                    case 10:
                        if (switchCellModel.checked){
                            mData.stepsWarn = 1;
                        }else {
                            mData.setToDefault("stepsWarn");
                        }
                        mData.updateAll();
                        if (BHUartBinder.getInstance().isConnected()) {
                            BHDataManager.getInstance().writeUserSreachInfo();
                        } else {
                            UserDefaults.setUpdateSetting(getContext(),true);
                            Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the fragment_edit_tableview view that onViewCreated looks up.
        return R.layout.fragment_editing_tableview;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTableView = (UITableView) findViewById(R.id.fragment_edit_tableview);
        // The data source and delegate read mTableViewModel and the cell models at call time.
        // initViewModels fills them right after this.
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
        initViewModels();
    }

    protected void initViewModels() {
        mTableViewModel = new UITableViewModel();
        // Reads the first stored settings row and expects one to exist. A timeFormat of 1 selects
        // 12-hour display on both time rows, and the row also seeds the interval value.
        ReceiveSettingData mData=LitePal.findFirst(ReceiveSettingData.class);
        int format=mData.timeFormat;
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        // The switch starts from the caller's enabled flag, not from the database row.
        switchCellModel.checked=moreCellModel.enabled;
        sectionModel.addCellModel(switchCellModel);

        // The step reminder has only the on/off switch, no time range
        if (requestCode!=10) {
            sectionModel = mTableViewModel.appendNewSectionModel();
            sectionModel.setSectionHeaderTitle(getString(R.string.call_remind_time_quantum));
            sectionModel.setSectionFooterTitle(getString(R.string.remind_time_end_greater_than_start));
            startTimeCellModel = new TimePickerCellModel();
            startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
            // The start time is pinned to minute 0 and the end time to minute 59, matching the
            // minutes the pickers pass to dateFromHour. Picking 8 and 17 therefore gives 08:00 and
            // 17:59.
            startTimeCellModel.setBlockMinute(0);
            startTimeCellModel.setDate(CalendarUtils.dateFromHour(startHour,startMinute));
            startTimeCellModel.setIs12Hours(format==1);
            sectionModel.addCellModel(startTimeCellModel);
            endTimeCellModel = new TimePickerCellModel();
            endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
            endTimeCellModel.setBlockMinute(59);
            endTimeCellModel.setDate(CalendarUtils.dateFromHour(endHour,endMinute));
            endTimeCellModel.setIs12Hours(format==1);
            sectionModel.addCellModel(endTimeCellModel);
        }

        // Only codes 11, 12 and 13 get the third section. Its value comes from the matching column
        // of the stored row (sedentaryFrequency, drinkInterval or takePillsFrequency).
        if (requestCode==11 || requestCode==12 || requestCode==13) {
            sectionModel = mTableViewModel.appendNewSectionModel();
            timeIntervalCellModel = new TimeIntervalCellModel();
            timeIntervalCellModel.setTitleText(getText(R.string.settings_interval_time));
            timeIntervalCellModel.timeUnit = mActivity.getString(R.string.unit_hours_long);
            if(requestCode==11){
                timeIntervalCellModel.setInterval(mData.sedentaryFrequency);
            }else if(requestCode==13){
                timeIntervalCellModel.setInterval(mData.drinkInterval);
            }else if(requestCode==12){
                timeIntervalCellModel.setInterval(mData.takePillsFrequency);
            }
            sectionModel.addCellModel(timeIntervalCellModel);
        }
    }

    @Override
    public void onResume() {
        // Pickers are built on every resume, after onViewCreated has created the cell models they
        // read. Each rebuild takes its preselected wheel position and label from the current hour
        // and interval fields.
        super.onResume();
        // Uses the same conditions as initViewModels, so a picker is never built for a cell model
        // that does not exist.
        if (requestCode!=10) {
            showPickerStartView();
            showPickerEndView();
            if (requestCode==11 || requestCode==12 || requestCode==13) {
                showPickerIntervalView();
            }
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // A child fragment returning OK only refreshes the last clicked row.
        if (resultCode == Activity.RESULT_OK) {
            if (mLastSelectedIndexPath != null) {
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(final UITableView tableView, final UITableViewCell cell, final NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            if (indexPath.section==1&&indexPath.row==0){
                startPickerView.show();
            }else if(indexPath.section==1&&indexPath.row==1){
                endPickerView.show();
            }else if(indexPath.section==2&&indexPath.row==0){
                intervalPickerView.show();
            }
        }
    }

    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            // All counts, titles and models come from mTableViewModel, so the table shows exactly
            // the sections that initViewModels appended.
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Switch rows get the switch cell, and time and interval rows get the plain cell. Both
            // use the same separator colour with height 1.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                cell = new SwitchTableViewCell(getContext(), viewType);
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
            } else {
                cell = new UITableViewCell<>(getContext(), viewType);
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
            }
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Cells are recycled per view type, so each bind replaces the model with the one at
            // this index path.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    private void showPickerStartView() {
        startPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Maps the chosen wheel index to an hour through the model's hour list. A start
                // later than endHour is clamped on the row: with endHour 18, picking 20 shows
                // 18:00.
                startHour=Integer.parseInt(startTimeCellModel.getListHour().get(options1));
                if(startHour>endHour){
                    startTimeCellModel.setDate(CalendarUtils.dateFromHour(endHour,0));
                }else{
                    startTimeCellModel.setDate(CalendarUtils.dateFromHour(startHour,0));
                }
                // Reloads the clicked row, which MyDelegate recorded before showing this picker.
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // While the wheel moves, the header text shows the label for the hour at
                        // the current position with minute 0, in the same form the row uses.
                        CharSequence mValue=startTimeCellModel.getUnitName(CalendarUtils.dateFromHour(Integer.parseInt(startTimeCellModel.getListHour().get(options1)),0));
                        startPickerView.getTextView().setText(mValue);
                    }
                })
                .setUnitText(startTimeCellModel.getUnitName(CalendarUtils.dateFromHour(startHour,0)).toString())
                .setTitleText(getString(R.string.all_StartTime))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions(startHour, 0)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        DialogUtil.dialogBottom(startPickerView);
        // Hours and minutes are independent wheels. The preselection above uses index startHour on
        // the hour wheel and index 0 on the minute wheel.
        startPickerView.setNPicker(startTimeCellModel.getListHour(), startTimeCellModel.getListMinute());
    }

    private void showPickerEndView() {
        endPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Mirrors the start picker. An end earlier than startHour is clamped to it with
                // minute 59: with startHour 9, picking 7 shows 09:59.
                endHour=Integer.parseInt(endTimeCellModel.getListHour().get(options1));
                if(endHour<startHour){
                    endTimeCellModel.setDate(CalendarUtils.dateFromHour(startHour,59));
                }else{
                    endTimeCellModel.setDate(CalendarUtils.dateFromHour(endHour,59));
                }
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // Same live label as the start picker, but built with minute 59.
                        CharSequence mValue=endTimeCellModel.getUnitName(CalendarUtils.dateFromHour(Integer.parseInt(endTimeCellModel.getListHour().get(options1)),59));
                        endPickerView.getTextView().setText(mValue);
                    }
                })
                .setUnitText(endTimeCellModel.getUnitName(CalendarUtils.dateFromHour(endHour,59)).toString())
                .setTitleText(getString(R.string.all_EndTime))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions(endHour, 0)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        DialogUtil.dialogBottom(endPickerView);
        endPickerView.setNPicker(endTimeCellModel.getListHour(), endTimeCellModel.getListMinute());
    }

    private void showPickerIntervalView() {
        intervalPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Converts the chosen label to minutes, for example "0.5" to 30. The value is kept
                // in interval so the next rebuild in onResume preselects it.
                timeIntervalCellModel.setInterval(getTimeInterval(timeIntervalCellModel.listInterval.get(options1)));
                interval = timeIntervalCellModel.interval;
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // The live header shows the raw label followed by the hours unit string,
                        // for example 0.5 and then the unit.
                        String mValue=(timeIntervalCellModel.listInterval.get(options1)+getString(R.string.unit_hours_long));
                        intervalPickerView.getTextView().setText(mValue);
                    }
                })
                .setUnitText(timeIntervalCellModel.getVibrationName(interval)+getString(R.string.unit_hours_long))
                .setTitleText(getString(R.string.settings_interval_time))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions(getPosition(interval))
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        DialogUtil.dialogBottom(intervalPickerView);
        // A single list gives a single wheel, whose positions match the ones getPosition returns.
        intervalPickerView.setNPicker(timeIntervalCellModel.getListInterval());
    }

    // Maps the picker label (hours) to the interval in minutes
    private int getTimeInterval(String interval){
        // Any label other than the five listed falls back to 60 minutes, the same default
        // getPosition uses; for example, "6" gives 60. The two methods must stay in step with each
        // other.
        switch (interval){
            case "0.5":
                return 30;
            case "1":
                return 60;
            case "2":
                return 120;
            case "3":
                return 180;
            case "4":
                return 240;
            default:
                return 60;
        }
    }

    // Maps an interval in minutes to its picker position
    private int getPosition(int interval){
        // Inverse of getTimeInterval, assuming the interval list runs 0.5, 1, 2, 3, 4. An unknown
        // value such as 90 selects position 1, the 60-minute entry.
        switch (interval){
            case 30:
                return 0;
            case 60:
                return 1;
            case 120:
                return 2;
            case 180:
                return 3;
            case 240:
                return 4;
            default:
                return 1;
        }
    }
}
