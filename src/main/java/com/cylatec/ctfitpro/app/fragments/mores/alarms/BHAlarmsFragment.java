/*
 * Shows and edits alarm clocks and schedule reminders as a two-section table: section 0 holds
 * clock rows and section 1 schedule rows, and each section ends with an "add" row while it is
 * below its limit. Data comes in from the data manager's cached alarmsInfo, from observer
 * callbacks on the "AlarmsInfo_pro" key, and from editing fragments whose results are written into
 * the row models. The Save button turns the rows back into a fresh BHAlarmsInfo and hands it to
 * AlarmsDataController. onResume and onPause pair the controller's start and stop with observer
 * registration, and onViewAppeared reloads the table unless an editing result has just come back.
 * The add-row models' tag field is shared state that records whether each add row is in its
 * section, and onSectionModelChanged must run after every structural change to keep it correct.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.util.Tools;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.AlarmClockCell;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.AlarmClockCellModel;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.AlarmScheduleCell;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.AlarmScheduleCellModel;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.managers.AlarmsDataController;
import com.cylatec.ctfitpro.app.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements JKVObserver so alarm changes arrive through observeValue. It is also registered for
 * the saving notifications handled in receivedNotification.
 */
public class BHAlarmsFragment extends BaseFragment implements JKVObserver {
    private static final String TAG = "BHAlarmsFragment";

    /**
     * Row limit for section 0: once four clock rows exist, the add row is not shown (see
     * onSectionModelChanged).
     */
    public static final int MAX_ALARM_CLOCK = 4;
    public static final int S_MAX_ALARM_CLOCK = 5;
    /**
     * Row limit for section 1: once two schedules exist, the add row is removed.
     */
    public static final int MAX_SCHEDULE_CLOCK = 2;

    /**
     * Request codes passed to presentFragmentForResult and matched in onFragmentResult, which
     * routes each result to the clock or schedule handler.
     */
    public static final int ALARM_TYPE_CLOCK = 0x1000;
    public static final int ALARM_TYPE_SCHEDULE = 0x1001;

    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    /**
     * The add-row models are reused across rebuilds. Their tag is 1 while the row sits at the end
     * of its section and 0 otherwise, and saveAlarms and the add callbacks rely on it to skip the
     * row or insert before it.
     */
    private UITableViewCellModel addClockCellModel;
    private UITableViewCellModel addScheduleCellModel;
    /**
     * Set on every row click and read back by the edit-mode callbacks to find the row that was
     * opened for editing.
     */
    private NSIndexPath mLastSelectedIndexPath;

    /**
     * Created once in onFragmentCreated, then started in onResume and stopped in onPause.
     */
    private AlarmsDataController mAlarmsDataController;

    /**
     * Cleared by onFragmentResult so the next onViewAppeared keeps locally edited rows instead of
     * overwriting them from the data manager. Skipping that reload sets the flag back to true.
     */
    private boolean needsResetAlarmsModel = true;

    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(getText(R.string.settings_alarms));
        // Saving happens only from this button; until then, edits live only in the row models.
        navigationBar.setRightButtonTitle(getString(R.string.btn_save));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlarms();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; onCreateViewInProgram builds the view in code.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mTableView = new UITableView(parent.getContext());
        // -1 is MATCH_PARENT for both width and height, so the table fills the layout.
        linearLayout.addView(mTableView, -1, -1);

        return linearLayout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The models must exist before the data source and delegate are attached, because both
        // read mTableViewModel.
        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
        mTableView.setSwipeDelegate(mSwipeDelegate);
        mTableView.setSwipeActionEnabled(true);
    }

    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        //闹钟
        addClockCellModel = new UITableViewCellModel();
        addClockCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        addClockCellModel.accessoryType = 3;
        addClockCellModel.setTitleText(getText(R.string.alarm_AddClockRemind));
        // A tag of 0 means the row is not yet in a section; onSectionModelChanged appends it and
        // sets the tag to 1.
        addClockCellModel.tag = 0;

        //日程
        addScheduleCellModel = new UITableViewCellModel();
        addScheduleCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        addScheduleCellModel.accessoryType = 3;
        addScheduleCellModel.setTitleText(getText(R.string.alarm_AddScheduleRemind));
        addScheduleCellModel.tag = 0;

        // Section order matters: throughout this class, index 0 is clocks and index 1 is
        // schedules.
        mTableViewModel.appendNewSectionModel().setSectionHeaderTitle(getString(R.string.settings_alarms_title));
        mTableViewModel.appendNewSectionModel().setSectionHeaderTitle(getString(R.string.settings_alarms_title_schedules));
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // The null check keeps a single controller even if this method runs again.
        if (mAlarmsDataController == null) {
            mAlarmsDataController = new AlarmsDataController(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onFragmentCreated having already built the controller.
        mAlarmsDataController.start();
        // These registrations are undone in onPause, so updates are handled only while the
        // fragment is resumed.
        getDataManager().addObserverForKey(this, "AlarmsInfo_pro");
        getDataManager().registerNotificationForSavingAlarms(this);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        resetAlarmsModelIfNeeds();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAlarmsDataController.stop();
        getDataManager().removeObserver(this, "AlarmsInfo_pro");
        getDataManager().unregisterNotificationForSavingAlarms(this);
    }

    private void resetAlarmsModelIfNeeds() {
        // On first appearance, or on a return without an editing result, rebuild from the cached
        // alarmsInfo and ask the controller to read fresh data if a device is connected.
        if (needsResetAlarmsModel) {
            updateAlarmsModel(getDataManager().alarmsInfo);
            if (BHUartBinder.getInstance().isConnected()) {
                mAlarmsDataController.readAlarmsData();
            }
        } else {
            // A return from an editor skips one reload so the edit survives, then sets the flag
            // again for the next appearance.
            needsResetAlarmsModel = true;
        }
    }

    @Override
    public void observeValue(Object observableObject, String keyPath, String dataChangeEvent) {
        // Ignores late callbacks while the fragment is being removed.
        if (isRemoving()) {
            return;
        }
        // Only the did-change event for the alarms key triggers a rebuild; all other events are
        // dropped.
        if (dataChangeEvent.equals("com.davergame.util.jkvo.kvo.did.change") &&
                keyPath.equals("AlarmsInfo_pro")) {
            BHAlarmsInfo alarmsInfo = (BHAlarmsInfo) observableObject;
            // The rebuild touches the table view, so it is posted to the UI thread.
            runOnUiThread(() -> updateAlarmsModel(alarmsInfo));
        }
    }

    @Override
    public void receivedNotification(String key, Object object) {
        if (isRemoving()) {
            return;
        }
        // Toasts are shown on the UI thread. The in-progress key deliberately shows nothing.
        runOnUiThread(() -> {
            if (key.equals("SAVING_ALARMS")) {
                // saving in progress, nothing to show
            } else if (key.equals("SAVING_ALARMS_FAILED")) {
                Toast.makeText(getContext(), R.string.settings_alarms_saving_failed,
                        Toast.LENGTH_SHORT).show();
            } else if (key.equals("SAVING_ALARMS_SUCCESS")) {
                Toast.makeText(getContext(), R.string.settings_alarms_saving_success,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateAlarmsModel(BHAlarmsInfo alarmsInfo) {
        // With no data yet, the current rows are kept.
        if (alarmsInfo == null) {
            return;
        }

        mTableViewModel.getSectionModel(0).clear();
        // clear() also dropped the add row, so the tag is reset to 0 to let onSectionModelChanged
        // append it again.
        addClockCellModel.tag = 0;
        int count = alarmsInfo.alarmClocksArray.size();
        for (int i = 0; i < count; i++) {
            BHAlarmsInfo.BHAlarmClockModel clockModel = alarmsInfo.alarmClocksArray.get(i);
            // Entries flagged as removed get no row, so a row index can differ from its array
            // index.
            if (clockModel.isRemoved()) {
                continue;
            }
            AlarmClockCellModel cellModel = new AlarmClockCellModel();
            //如果为1则表明闹钟开启
            cellModel.enabled = BHAlarmSet.isAlarmEnabled(clockModel.alarmSet);
            cellModel.alarmSet = clockModel.alarmSet;

            // Only hour and minute come from the alarm data; the date part is today's (see
            // dateFormHourMinute).
            cellModel.date = dateFormHourMinute(clockModel.alarmHour, clockModel.alarmMinute);
            cellModel.alarmContent = clockModel.getAlarmContentString();
            cellModel.ringSet = clockModel.alarmRing;
            cellModel.updateValueText();
            mTableViewModel.getSectionModel(0).addCellModel(cellModel);
        }
        // Example: two active clocks give 2 rows, which is below 4, so the add row is appended as
        // row 2.
        onSectionModelChanged(0);

        mTableViewModel.getSectionModel(1).clear();
        addScheduleCellModel.tag = 0;
        int count1 = alarmsInfo.alarmSchedulesArray.size();
        for (int i = 0; i < count1; i++) {
            BHAlarmsInfo.BHAlarmScheduleModel scheduleModel = alarmsInfo.alarmSchedulesArray.get(i);
            if (scheduleModel.isRemoved()) {
                continue;
            }
            AlarmScheduleCellModel cellModel = new AlarmScheduleCellModel();
            cellModel.ringSet = scheduleModel.scheduleRing;
            cellModel.scheduleContent = scheduleModel.getScheduleContentString();
            cellModel.date = scheduleModel.getDate();
            cellModel.updateValueText();
            mTableViewModel.getSectionModel(1).addCellModel(cellModel);
        }
        onSectionModelChanged(1);
        // One full reload runs after both sections have been rebuilt.
        mTableView.reload();
    }

    private void saveAlarms() {
        Log.d(TAG, "saveAlarms: startTime = " + System.currentTimeMillis());
        BHAlarmsInfo newAlarmsInfo = new BHAlarmsInfo();

        // tag == 1 means the "add" cell is the last row of the section
        int clockCount = mTableViewModel.numberOfRowsInSection(0);
        if (addClockCellModel.tag == 1) {
            clockCount -= 1;
        }
        // Rows are written to array slots 0 to count-1 in display order, so get(i) expects the new
        // BHAlarmsInfo to already hold an entry at each of those indexes. Slots beyond the row
        // count are not touched here.
        for (int i = 0; i < clockCount; i++) {
            // The count above excludes the add row, so each row read here is a clock model.
            AlarmClockCellModel cellModel = (AlarmClockCellModel) mTableViewModel.getSectionModel(0).getCellModel(i);

            int[] hm = hourMinuteFromDate(cellModel.date);
            BHAlarmsInfo.BHAlarmClockModel clockModel = newAlarmsInfo.alarmClocksArray.get(i);
            clockModel.alarmSet = cellModel.alarmSet;
            Tools.byteToBit(clockModel.alarmSet);
            // Hour 0-23 and minute 0-59 both fit in a byte without loss.
            clockModel.alarmHour = (byte) hm[0];
            clockModel.alarmMinute = (byte) hm[1];
            clockModel.alarmRing = cellModel.ringSet;
            clockModel.setAlarmContents(cellModel.alarmContent);
        }

        int scheduleCount = mTableViewModel.numberOfRowsInSection(1);
        if (addScheduleCellModel.tag == 1) {
            scheduleCount -= 1;
        }
        for (int i = 0; i < scheduleCount; i++) {
            AlarmScheduleCellModel cellModel = (AlarmScheduleCellModel) mTableViewModel.getSectionModel(1).getCellModel(i);
            BHAlarmsInfo.BHAlarmScheduleModel scheduleModel = newAlarmsInfo.alarmSchedulesArray.get(i);
            // Every saved schedule gets the same scheduleSet value, whatever its row.
            scheduleModel.scheduleSet = (byte) 0x01;
            scheduleModel.setDate(cellModel.date);
            scheduleModel.scheduleRing = cellModel.ringSet;
            scheduleModel.setScheduleContentString(cellModel.scheduleContent);
        }
        Log.d(TAG, "saveAlarms: endTime = " + System.currentTimeMillis());
        // Hands the rebuilt info to the controller; the table rows are not changed by saving.
        mAlarmsDataController.saveAlarmsData(newAlarmsInfo);
    }

    private void deleteCell(NSIndexPath indexPath) {
        // A null path is ignored. After removal, onSectionModelChanged may bring the add row back:
        // deleting one of four clocks leaves 3 rows, so the add row is appended.
        if (indexPath != null) {
            mTableViewModel.removeCellModel(indexPath);
            onSectionModelChanged(indexPath.section);
            mTableView.reload();
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
    }

    /**
     * Adapter that answers every table view query directly from mTableViewModel.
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
            // View types are compared with layout ids. Clock and schedule rows get their custom
            // cells; any other type, such as the add rows' VIEW_TYPE_VALUE1, gets a generic cell.
            if (viewType == R.layout.tableviewcell_alarm_clock) {
                UITableViewCell cell = AlarmClockCell.newInstance(getContext());
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1f);
                return cell;
            } else if (viewType == R.layout.tableviewcell_alarm_schedule) {
                UITableViewCell cell = AlarmScheduleCell.newInstance(getContext());
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1f);
                return cell;
            }
            UITableViewCell cell = new UITableViewCell<>(getContext(), viewType);
            // Colours are applied only when the cell type has a title view.
            if (cell.getTitleTextView() != null) {
                cell.getTitleTextView().setTextColor(getColor(R.color.writeColor));
                cell.setBackgroundColor(getColor(R.color.color_titlebar_bg));
            }
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            cell.setModel(cellModel);
        }
    }

    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Stored before the null check, so the edit callbacks always see the last clicked
            // path.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (cellModel == null) {
                return;
            }
            // Section 0 rows are clocks and any other section is treated as schedules. The add row
            // is recognised by identity, not by value.
            if (indexPath.section == 0) {
                //说明是闹钟
                if (cellModel == addClockCellModel) {
                    gotoAddAlarmClock();
                } else {
                    gotoEditAlarmClock((AlarmClockCellModel) cellModel);
                }
            } else {
                if (cellModel == addScheduleCellModel) {
                    gotoAddAlarmSchedule();
                } else {
                    gotoEditAlarmSchedule((AlarmScheduleCellModel) cellModel);
                }
            }
        }

        @Override
        public boolean onTableViewCellLongClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // The "add" rows cannot be deleted.
            if (cellModel == addClockCellModel || cellModel == addScheduleCellModel) {
                return super.onTableViewCellLongClicked(tableView, cell, indexPath);
            }
            // Deletion happens only when the dialog is confirmed. The method returns the base
            // result whether or not the dialog leads to a delete.
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.alarm_ConfirmToDeleteClock)
                    .setPositiveButton(R.string.btn_sure, (dialog, which) -> deleteCell(indexPath))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create().show();
            return super.onTableViewCellLongClicked(tableView, cell, indexPath);
        }
    }

    /**
     * Keeps the add row in step with the row count. It is appended when the count is below the
     * limit and the row is absent, and removed when the count exceeds the limit while the row is
     * present. Example: three clocks plus the add row is 4 rows; inserting a clock makes 5, which
     * is more than 4, so the add row goes and four clocks remain. Exactly 4 rows with no add row
     * matches neither branch.
     */
    private void onSectionModelChanged(int section) {
        if (section == 0) {
            int count = mTableViewModel.numberOfRowsInSection(section);
            if (count < MAX_ALARM_CLOCK && addClockCellModel.tag == 0) {
                mTableViewModel.getSectionModel(section).addCellModel(addClockCellModel);
                addClockCellModel.tag = 1;
            } else if (count > MAX_ALARM_CLOCK && addClockCellModel.tag == 1) {
                mTableViewModel.getSectionModel(section).removeCellModel(addClockCellModel);
                addClockCellModel.tag = 0;
            }
        } else {
            // Same rule with a limit of 2: one schedule plus the add row is 2 rows, and a new
            // schedule makes 3, so the add row is removed.
            int count = mTableViewModel.numberOfRowsInSection(section);
            if (count < MAX_SCHEDULE_CLOCK && addScheduleCellModel.tag == 0) {
                mTableViewModel.getSectionModel(section).addCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 1;
            } else if (count > MAX_SCHEDULE_CLOCK && addScheduleCellModel.tag == 1) {
                mTableViewModel.getSectionModel(section).removeCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 0;
            }
        }
    }

    private UITableViewDelegate.SwipeDelegate mSwipeDelegate =
            new UITableViewDelegate.SwipeDelegate() {
                @Override
                public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
                    // Add rows cannot be swiped, so this path can never delete them.
                    UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
                    return cellModel != addClockCellModel && cellModel != addScheduleCellModel;
                }

                @Override
                public CharSequence titleForDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
                    return getText(R.string.btn_delete);
                }

                @Override
                public void didSelectDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
                    // Deletion waits for confirmation in a dialog.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.alarm_ConfirmToDeleteClock)
                            .setPositiveButton(R.string.btn_sure, (dialog, which) -> {
                                deleteCell(indexPath);
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .create().show();
                }
            };

    private void gotoAddAlarmClock() {
        // Add mode passes no values; onClockCallback inserts the editor's result as a new row.
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        // Add mode adds a new row; edit mode edits the row at mLastSelectedIndexPath.
        fragment.editMode = BHClockEditingFragment.EditModeAdd;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    private void gotoEditAlarmClock(AlarmClockCellModel cellModel) {
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = BHClockEditingFragment.EditModeEdit;
        // Copies the row's current values into the editor; the result later overwrites the row at
        // mLastSelectedIndexPath.
        fragment.alarmSet = cellModel.alarmSet;
        fragment.ringSet = cellModel.ringSet;
        fragment.date = cellModel.date;
        fragment.alarmContent = cellModel.alarmContent;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    private void gotoAddAlarmSchedule() {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = BHScheduleEditingFragment.EditMode.Add;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    private void gotoEditAlarmSchedule(AlarmScheduleCellModel cellModel) {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = BHScheduleEditingFragment.EditMode.Edit;
        // Same as clock editing without alarmSet; scheduleContent is passed in as alarmContent.
        fragment.ringSet = cellModel.ringSet;
        fragment.date = cellModel.date;
        fragment.alarmContent = cellModel.scheduleContent;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle results) {
        // Cleared before the checks, so even a cancelled editor stops the next onViewAppeared from
        // reloading the table.
        needsResetAlarmsModel = false;
        // A resultCode of 0 or a missing bundle means there is nothing to apply.
        if (resultCode == 0 || results == null) {
            return;
        }
        if (requestCode == ALARM_TYPE_CLOCK) {
            onClockCallback(results);
        } else if (requestCode == ALARM_TYPE_SCHEDULE) {
            onScheduleCallback(results);
        }
    }

    private void onClockCallback(Bundle bundle) {
        // Missing keys yield 0 or null from Bundle, and those values are written into the row as
        // they are.
        int editMode = bundle.getInt("KeyEditMode");
        byte alarmSet = bundle.getByte("KeyAlarmSet");
        AppUtils.printHexString(alarmSet);
        byte ringSet = bundle.getByte("KeyRingSet");
        long longDate = bundle.getLong("KeyDate");
        String alarmContent = bundle.getString("KeyAlarmContent");
        AlarmClockCellModel cellModel;
        if (editMode == BHClockEditingFragment.EditModeEdit) {
            // Edit mode reuses the row at mLastSelectedIndexPath and changes it in place.
            cellModel = (AlarmClockCellModel) mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
        } else {
            cellModel = new AlarmClockCellModel();
        }
        cellModel.alarmSet = alarmSet;
        cellModel.ringSet = ringSet;
        cellModel.date = dateFromLongTime(longDate);
        cellModel.alarmContent = alarmContent;
        cellModel.updateValueText();

        if (editMode == BHClockEditingFragment.EditModeEdit) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            // insert before the trailing "add" cell
            int count = mTableViewModel.numberOfRowsInSection(0);
            // Add mode is reached only from the add row, which is last, so count - 1 is its index.
            // Example: 2 clocks plus the add row gives count 3, and the new clock lands at index
            // 2.
            mTableViewModel.getSectionModel(0).addCellModel(count - 1, cellModel);
            // May remove the add row if the section now exceeds the limit.
            onSectionModelChanged(0);
            mTableView.reload();
        }
    }

    private void onScheduleCallback(Bundle bundle) {
        int editMode = bundle.getInt("KeyEditMode");
        byte ringSet = bundle.getByte("KeyRingSet");
        long longDate = bundle.getLong("KeyDate");
        String alarmContent = bundle.getString("KeyAlarmContent");
        AlarmScheduleCellModel cellModel;
        if (editMode == BHScheduleEditingFragment.EditMode.Edit) {
            cellModel = (AlarmScheduleCellModel) mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
            // If the row is missing, the table is left unchanged.
            if (cellModel == null) {
                return;
            }
        } else {
            cellModel = new AlarmScheduleCellModel();
        }
        cellModel.date = dateFromLongTime(longDate);
        cellModel.ringSet = ringSet;
        cellModel.scheduleContent = alarmContent;
        cellModel.updateValueText();

        if (editMode == BHScheduleEditingFragment.EditMode.Edit) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            int count = mTableViewModel.numberOfRowsInSection(1);
            // Inserted before the trailing add row, as with clocks.
            mTableViewModel.getSectionModel(1).addCellModel(count - 1, cellModel);
            onSectionModelChanged(1);
            mTableView.reload();
        }
    }

    /**
     * Converts the epoch milliseconds from the result bundle into a Date.
     */
    private Date dateFromLongTime(long longTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longTime);
        return calendar.getTime();
    }

    /**
     * Keeps today's date, seconds and milliseconds and replaces only the hour and minute. For
     * example, 7 and 30 give today at 07:30 with the current seconds.
     */
    private Date dateFormHourMinute(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Inverse of dateFormHourMinute in the default time zone; the date part is discarded.
     */
    private int[] hourMinuteFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

}
