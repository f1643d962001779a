/*
 * Edits a single alarm and reports the result to the fragment that opened it. The time comes from
 * a TimePicker, the vibration and repeat settings come from two child fragments opened for result,
 * and the label comes from an editable table row. onViewCreated attaches the picker listener, then
 * seeds the picker and state in initModes, then builds the table models that MyDataSource and
 * MyDelegate read. Those models are kept in fields so that later results can update the rows. When
 * the fragment finishes, onFinish either packs ringSet, alarmSet, the label and date into a Bundle
 * under the Key constants with RESULT_OK, or sets RESULT_CANCELED.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.protocol.manager.BHAlarmSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.cell.PickerTableViewCell;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.ByteLengthFilter;
import com.cylatec.ctfitpro.app.util.CalendarUtils;
import com.cylatec.ctfitpro.app.util.TimePickerUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

/**
 * Callers must set editMode before the view is created, and in edit mode also date, ringSet,
 * alarmSet and alarmContent, because onViewCreated reads them straight away.
 */
public class BHClockEditingFragment extends BaseFragment {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EditMode {}

    /**
     * In add mode initModes fills in defaults. In edit mode the title bar is restyled, and
     * onFinish always reports RESULT_OK.
     */
    public static final int EditModeAdd = 0;
    public static final int EditModeEdit = 1;

    /**
     * Each tag identifies a row and also serves as the request code for that row's child fragment,
     * which is how onFragmentResult tells results apart.
     */
    private @interface CellTags {
        int CellTagsRingSet = 4096;
        int CellTagsRepeat = 4097;
        int CellTagsLabel = 4098;
    }
    
    /**
     * Keys under which callback reports the edited values. KeyDate holds the millisecond value
     * from Date.getTime.
     */
    public static final String KeyEditMode = "KeyEditMode";
    public static final String KeyRingSet = "KeyRingSet";
    public static final String KeyAlarmContent = "KeyAlarmContent";
    public static final String KeyDate = "KeyDate";
    public static final String KeyAlarmSet = "KeyAlarmSet";
    
    public int requestCode;
    
    public @EditMode int editMode;
    
    /**
     * 震动设置
     */
    public byte ringSet;
    
    /**
     * 闹钟提醒内容
     */
    public String alarmContent;
    
    /**
     * 设置时间
     */
    public Date date;
    
    /**
     * 设置重复
     */
    public byte alarmSet;
    
    private TimePicker mTimePicker;
    /**
     * Holds the selected time. onTimeChanged writes the hour and minute into it and rebuilds date
     * from it.
     */
    private Calendar calendar = Calendar.getInstance();
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    private UITableViewCellModel ringCellModel;
    private UITableViewCellModel repeatCellModel;
    private EditTableViewCellModel contentCellModel;
    /**
     * Set by the title-bar handlers and read by onFinish to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    private boolean isEditApplied;
    /**
     * Saved on each row tap, so that onFragmentResult redraws the row that opened the child
     * fragment.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Minute saved by initModes before it seeds the picker, for use by the first onTimeChanged
     * callback.
     */
    private int minutes;
    private boolean isFirst = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_clock;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        initTitleBar();

        mTimePicker = findViewById(R.id.fragment_alarms_detail_timePicker);
        mTableView = findViewById(R.id.fragment_alarms_detail_tableView);
        
        // Blocks focus on the picker's inner views so that they cannot take keyboard focus.
        mTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Only a system value of exactly "24" switches the picker to 24-hour view. Any other
        // value, including null, leaves the picker as it is.
        if ("24".equals(Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24))) {
            mTimePicker.setIs24HourView(true);
        }
        
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // A callback fired while initModes seeds the picker restores the minute saved there
                // whenever the picker reports a different one. After that, the picker's minute is taken as is.
                if (isFirst){
                    isFirst = false;
                    if (minutes != minute){
                        calendar.set(Calendar.MINUTE, minutes);
                    }else {
                        calendar.set(Calendar.MINUTE, minute);
                    }
                }else {
                    calendar.set(Calendar.MINUTE, minute);
                }
                // Only the hour and minute change, so the rest of date stays as initModes set it.
                date = calendar.getTime();
            }
        });
        
        // The listener must be attached before initModes runs, so that seeding the picker updates
        // calendar. initModes must run before initViewModels, which reads ringSet and alarmSet.
        initModes();
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
        layout = findViewById(R.id.clock_linearLayout);
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The touch listeners that UpdateUI installs use inputMethodManager, which is assigned
        // just above.
        UpdateUI(layout);
    }

    private LinearLayout layout;
    private InputMethodManager inputMethodManager;

    private void initTitleBar() {
        // Only edit mode changes the title bar here; add mode leaves it untouched.
        if (editMode == EditModeEdit) {
            titleBar.setTitleBarStyle(15);
            titleBar.setLeftTitleDrawable(R.mipmap.ic_back);
            titleBar.setLeftTitleText("");
            titleBar.setRightTitleText("");
            titleBar.setLeftCenterTitleText("");
            titleBar.setRightCenterTitleText("");
        }
    }

    private void initModes() {
        // Add mode uses the current time, ringSet 0x21, and an alarmSet cleared to zero and then
        // marked enabled through BHAlarmSet.
        if (editMode == EditModeAdd) {
            ringSet = (byte) 0x21;
            date = calendar.getTime();
            alarmSet = (byte) 0x00;
            alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, true);
        } else {
            // In edit mode date must be non-null, because calendar takes its whole value from it.
            calendar.setTime(date);
        }
        
        // The minute is saved first because setCurrentHour fires onTimeChanged while the picker
        // still shows its old minute. For example, editing 07:45 while the picker shows 10:30
        // gives a first callback of 7 and 30, and minutes then puts 45 back.
        minutes = calendar.get(Calendar.MINUTE);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Clears the flag in case no callback ran while the picker was being seeded.
        isFirst = false;
    }
    
    /**
     * Builds two sections. The first holds the vibration and repeat rows, whose detail text comes
     * from ringSet and alarmSet. The second holds the editable label row and a footer tip.
     */
    private void initViewModels() {
        // Section 1
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        
        ringCellModel = new UITableViewCellModel();
        ringCellModel.tag = CellTags.CellTagsRingSet;
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.vibration_type));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        sectionModel.addCellModel(ringCellModel);
        
        repeatCellModel = new UITableViewCellModel();
        repeatCellModel.tag = CellTags.CellTagsRepeat;
        repeatCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        repeatCellModel.accessoryType = 3;
        repeatCellModel.setTitleText(getText(R.string.alarm_Repeat));
        repeatCellModel.setDetailText(CalendarUtils.getSelectedWeekTxt(alarmSet, getResources()));
        sectionModel.addCellModel(repeatCellModel);
        
        // Section 2
        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionFooterTitle(getString(R.string.alarm_ClockLabelTips));
        
        contentCellModel = new EditTableViewCellModel();
        contentCellModel.tag = CellTags.CellTagsLabel;
        contentCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
        contentCellModel.editHint = getString(R.string.alarm_LabelHint);
        contentCellModel.setDetailText(alarmContent);
        // Label input goes through ByteLengthFilter with a limit of 18.
        contentCellModel.inputFilters = new InputFilter[] {
            new ByteLengthFilter(18),
        };
        sectionModel.addCellModel(contentCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // The picker fix is applied only while the picker is visible.
        if (mTimePicker.getVisibility() == View.VISIBLE) {
            TimePickerUtils.fixNotDisplayBug(mTimePicker);
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // Back keeps the changes only in edit mode. In add mode it leads to RESULT_CANCELED.
        isEditApplied = editMode == EditModeEdit;
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        // The right title confirms the changes in both modes.
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        // In edit mode every way out reports RESULT_OK with the current values.
        if (isEditApplied || editMode == EditModeEdit) {
            callback();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    private void callback() {
        // The label is read from the label row's model, and alarmContent is overwritten with it
        // before packing.
        alarmContent = contentCellModel.getDetailText().toString();
        Bundle bundle = new Bundle();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // date is non-null here in both modes, set either by initModes or by the time listener.
        bundle.putLong(KeyDate, date.getTime());
        bundle.putByte(KeyAlarmSet, alarmSet);
        setResult(Activity.RESULT_OK, bundle);
    }
    
    /**
     * The child starts from the current ringSet, and the row tag is passed as the request code.
     */
    private void gotoRingEdit(int requestCode) {
        RingEditFragment fragment = new RingEditFragment();
        fragment.requestCode = requestCode;
        fragment.ringSet = ringSet;
        presentFragmentForResult(requestCode, fragment);
    }
    
    /**
     * The current alarmSet is handed over as the child's weekSet, again using the row tag as the
     * request code.
     */
    private void gotoWeekdayRepeatSelect(int requestCode) {
        BHWeekRepetionFragment fragment = new BHWeekRepetionFragment();
        fragment.requestCode = requestCode;
        fragment.weekSet = alarmSet;
        presentFragmentForResult(requestCode, fragment);
    }
    
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Cancelled results and results without data are ignored. On success the matching field
        // and the row's detail text are updated, and then the last tapped row is reloaded.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CellTags.CellTagsRingSet) {
                // These literal keys must match the ones the child fragments put in their result
                // Bundles.
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            } else if (requestCode == CellTags.CellTagsRepeat) {
                alarmSet = data.getByte("KeyWeekdatRepeat");
                repeatCellModel.setDetailText(CalendarUtils.getSelectedWeekTxt(alarmSet, getResources()));
            }
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    /**
     * Sends each tap to an action according to the tapped row's tag.
     */
    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (cellModel.tag == CellTags.CellTagsRingSet) {
                // Hides any open keyboard before a child fragment is shown on top.
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(),0);
                gotoRingEdit(cellModel.tag);
            } else if (cellModel.tag == CellTags.CellTagsRepeat) {
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(),0);
                gotoWeekdayRepeatSelect(cellModel.tag);
            } else if (cellModel.tag == CellTags.CellTagsLabel) {
                // Tapping the label row focuses its text field and forces the soft keyboard open.
                EditTableViewCell editTableViewCell = (EditTableViewCell) cell;
                editTableViewCell.getEditText().requestFocus();
                inputMethodManager.showSoftInput(editTableViewCell.getEditText(),
                        InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Passes counts, view types and section titles through to mTableViewModel, and creates cells
     * by view type.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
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
        public CharSequence titleForHeaderInSection(UITableView tableView, int sectionIndex) {
            return mTableViewModel.titleForHeaderInSection(sectionIndex);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int sectionIndex) {
            return mTableViewModel.titleForFooterInSection(sectionIndex);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Edit cells are single-line with a Done action, picker cells come from
            // PickerTableViewCell, and any other type gets a plain cell. Every branch applies the
            // same one-pixel separator.
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell cell = new EditTableViewCell(getContext(), viewType);
                cell.getEditText().setTextColor(getColor(R.color.uitableview_color_lightGray));
                cell.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                cell.getEditText().setSingleLine();
                // setShowSoftInputOnFocus exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cell.getEditText().setShowSoftInputOnFocus(true);
                }
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                return cell;
            } else if (viewType == R.id.cell_viewType_picker) {
                PickerTableViewCell pickerTableViewCell = PickerTableViewCell.newInstance(getContext());
                pickerTableViewCell.setSeparatorColor(getColor(R.color.color_line_back));
                pickerTableViewCell.setSeparatorHeight(1);
                return pickerTableViewCell;
            }
            UITableViewCell cell = new UITableViewCell<UITableViewCellModel>(getContext(), viewType);
            cell.setSeparatorColor(getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1);
            return cell;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Binding only hands the row's model to the cell.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    // 点击空白处收起键盘
    public void UpdateUI(View view) {
        //设置监听
        if (!(view instanceof EditText)) {
            // Every view that is not an EditText gets this listener. Returning false lets the
            // touch continue to the view's own handling after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return false;
                }
            });
        }
        //获取界面子控件
        if (view instanceof ViewGroup) {
            // Recursion reaches nested groups. The walk runs once, from onViewCreated, over the
            // children that exist at that moment.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                UpdateUI(innerView);
            }
        }
    }

    /**
     * This screen always asks for the support navigation bar to be hidden.
     */
    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
    
}
