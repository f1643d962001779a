/*
 * Alarm schedule editor screen. It shows a table with a date-time row, a vibration-setting row and
 * an editable label row, and returns the chosen values to the presenting fragment as a Bundle. The
 * caller sets editMode before the view is created, and in Edit mode also date, ringSet and
 * alarmContent; onViewCreated then builds the row models from those fields. Tapping the date or
 * ring row presents DateTimeSelectFragment or RingEditFragment with the row's cell id as request
 * code, and onFragmentResult copies their result back into the fields and the row. onFinish packs
 * the fields into the result when the edit is applied or the mode is Edit.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.cell.PickerTableViewCell;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.ByteLengthFilter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class BHScheduleEditingFragment extends BaseFragment {

    /**
     * Source-only constants for editMode: Add seeds defaults in initEditMode, while Edit expects
     * the caller's values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditMode {
        int Add = 0;
        int Edit = 1;
    }

    /**
     * Row ids that double as request codes for the child pickers, so onFragmentResult can tell
     * results apart by comparing requestCode with these values.
     */
    private @interface CellIds {
        int CellIdssLabel = 4099;
        int CellIdsDate = 4098;
        int CellIdsRingSet = 4097;
    }

    /**
     * Bundle keys written by callback; the receiver finds the mode, the vibration byte, the label
     * and the date as epoch milliseconds under these names.
     */
    public static final String KeyEditMode = "KeyEditMode", KeyRingSet = "KeyRingSet", KeyDate = "KeyDate",
            KeyAlarmContent = "KeyAlarmContent";

    public int requestCode;

    /**
     * Defaults to Edit, so a caller that never sets the mode gets the Edit title bar and always
     * receives a result on finish.
     */
    public int editMode = EditMode.Edit;
    public byte ringSet;

    public String alarmContent;

    /**
     * Must be non-null by the time the view is built in Edit mode, because formatDate and callback
     * both read it and callback calls getTime on it.
     */
    public Date date;

    private UITableViewModel mTableViewModel;
    private EditTableViewCellModel contentCellModel;
    private UITableViewCellModel dateCellModel, ringCellModel;

    private UITableView mTableView;

    private LinearLayout layout;

    /**
     * Shared scratch calendar: Add mode takes the current time from it, and onFragmentResult
     * reuses it to turn returned milliseconds into a Date.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Set on each row tap before a picker is presented, so the matching row can be reloaded when
     * the picker's result comes back.
     */
    private NSIndexPath mLastSelectedIndexPath;

    private InputMethodManager inputMethodManager;

    /**
     * Set by the title-bar handlers and read in onFinish to decide between returning data and
     * returning code 0.
     */
    private boolean isEditApplied;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_schedule;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Must run before initViewModels, because in Add mode it fills ringSet and date, which the
        // row models read.
        initEditMode();

        mTableView = (UITableView) findViewById(R.id.fragment_alarms_detail_tableView);
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());

        layout = (LinearLayout) findViewById(R.id.schedule_layout);

        // Fetched before UpdateUI so the touch listeners and the delegate have a manager to hide
        // or show the keyboard with.
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        UpdateUI(layout);
    }

    private void initEditMode() {
        if (editMode == EditMode.Edit) {
            titleBar.setTitleBarStyle(15);

            titleBar.setRightTitleText("");

            titleBar.setLeftTitleText("");

            titleBar.setLeftCenterTitleText("");
            titleBar.setRightCenterTitleText("");

            titleBar.setLeftTitleDrawable(R.mipmap.ic_back);
        } else {
            // Add mode starts from these defaults; alarmContent stays as the caller left it.
            ringSet = 33;
            date = calendar.getTime();
        }
    }

    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        dateCellModel = new UITableViewCellModel();
        dateCellModel.setCellId(CellIds.CellIdsDate);
        dateCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        dateCellModel.accessoryType = 3;
        dateCellModel.setTitleText(getText(R.string.settings_alarms_title_schedules));
        // The detail text is a snapshot, so when date changes, onFragmentResult has to set it
        // again and reload the row.
        dateCellModel.setDetailText(formatDate());
        sectionModel.addCellModel(dateCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();

        ringCellModel = new UITableViewCellModel();
        ringCellModel.setCellId(CellIds.CellIdsRingSet);
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.vibration_type));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        sectionModel.addCellModel(ringCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();

        contentCellModel = new EditTableViewCellModel();
        contentCellModel.setCellId(CellIds.CellIdssLabel);
        contentCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
        contentCellModel.editHint = getString(R.string.alarm_LabelHint);
        contentCellModel.setDetailText(alarmContent);
        // Label input is limited through a ByteLengthFilter with 30 as its argument.
        contentCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(30)};
        sectionModel.addCellModel(contentCellModel);
        // The footer sits under the label section, the last of the three single-row sections.
        sectionModel.setSectionFooterTitle(getString(R.string.alarm_ScheduleLabelTips));
    }

    @Override
    protected void onLeftTitleClicked() {
        // The back button discards in Add mode, but in Edit mode it counts as applying, so an Edit
        // session never ends without a result.
        if (editMode == EditMode.Add) {
            isEditApplied = false;
        } else if (editMode == EditMode.Edit) {
            isEditApplied = true;
        }
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        // The right title button applies the edit in either mode.
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        // Returns -1 with a Bundle when the edit is applied or the mode is Edit, and otherwise 0
        // with no data; the result is set before super.onFinish runs.
        if (isEditApplied || editMode == EditMode.Edit) {
            callback();
        } else {
            setResult(0);
        }
        super.onFinish();
    }

    /**
     * Walks the view tree from the given root and gives every view that is not an EditText a touch
     * listener that hides the soft keyboard, so touching outside a text field dismisses it. The
     * listener returns false, so the touch still reaches the view's own handling. A ViewGroup gets
     * the listener itself, and its children are then visited recursively.
     */
    public void UpdateUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }

        //If this is a container, then recursively traverse
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                UpdateUI(innerView);
            }
        }
    }

    private void callback() {
        // Takes the label from the row model rather than from the EditText, and refreshes
        // alarmContent only at this point.
        alarmContent = contentCellModel.getDetailText().toString();

        Bundle bundle = new Bundle();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // The date travels as epoch milliseconds, and a null date would throw a
        // NullPointerException here.
        bundle.putLong(KeyDate, date.getTime());

        // -1 is the code that onFragmentResult in this package treats as success.
        setResult(-1, bundle);
    }

    private void gotoRingEdit(int requestCode) {
        RingEditFragment ringEditFragment = new RingEditFragment();
        ringEditFragment.requestCode = requestCode;
        // Passes the current vibration byte so the picker opens on the present setting.
        ringEditFragment.ringSet = ringSet;

        BHScheduleEditingFragment.this.presentFragmentForResult(requestCode, ringEditFragment);
    }

    private void gotoDateTimeSelect(int requestCode) {
        DateTimeSelectFragment fragment = new DateTimeSelectFragment();
        // A null date is also accepted, and the picker then starts from the current time;
        // ModeDateTime shows both date and time pickers.
        fragment.date = date;
        fragment.mode = DateTimeSelectFragment.ModeDateTime;
        presentFragmentForResult(requestCode, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Ignores results that are not -1 or carry no data; requestCode is the cell id passed from
        // the delegate, so it selects which field to update.
        if (resultCode == -1 && data != null) {
            if (requestCode == CellIds.CellIdsRingSet) {
                ringSet = data.getByte(RingEditFragment.EXTRA_RINGSET);
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            } else if (requestCode == CellIds.CellIdsDate) {
                long time = data.getLong(DateTimeSelectFragment.KEY_DATE);
                // Routing through the calendar yields a new Date object instead of changing the
                // one handed to the picker.
                calendar.setTimeInMillis(time);
                date = calendar.getTime();
                dateCellModel.setDetailText(formatDate());
            }
            // Only the row tapped last is redrawn, which is the row whose model was just changed.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    private CharSequence formatDate() {
        // Hours always print in 24-hour form (HH), whatever the system 12/24 setting that
        // DateTimeSelectFragment consults.
        return DateFormat.format("yyyy-MM-dd HH:mm", date);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /**
     * Adapter from the table model to the view: section and row counts, headers, footers and view
     * types all come straight from mTableViewModel.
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
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Creates three kinds of cell, all with the same separator colour and height 1: the
            // label's single-line EditText cell with a Done key, a picker cell, and a plain cell
            // for every other view type.
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell cell = new EditTableViewCell(getContext(), viewType);
                cell.getEditText().setTextColor(getColor(R.color.graynessColor));
                cell.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                cell.getEditText().setSingleLine();

                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                return cell;
            } else if (viewType == R.id.cell_viewType_picker) {
                UITableViewCell cell = PickerTableViewCell.newInstance(getContext());
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                return cell;
            }

            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            cell.setSeparatorColor(getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1);
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Each bind hands the cell the model stored at this index path.
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            cell.setModel(cellModel);
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Remembered before a picker is presented so that onFragmentResult can reload this
            // row.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (cellModel.getCellId() == CellIds.CellIdsRingSet) {
                // The keyboard is hidden before leaving for a picker, because the label field may
                // still have focus.
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                gotoRingEdit(cellModel.getCellId());
            } else if (cellModel.getCellId() == CellIds.CellIdsDate) {
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                gotoDateTimeSelect(cellModel.getCellId());
            } else if (cellModel.getCellId() == CellIds.CellIdssLabel) {
                // Assumes the label row was created as an EditTableViewCell by MyDataSource; focus
                // is requested first so the keyboard opens for that field.
                EditTableViewCell editTableViewCell = (EditTableViewCell) cell;
                editTableViewCell.getEditText().requestFocus();
                inputMethodManager.showSoftInput(editTableViewCell.getEditText(), 2);
            }
        }
    }

}
