/*
 * Shows one exercise result as a vertical table of detail rows, one section per metric: distance,
 * speed, pace, total time, calories, steps, stride frequency and heart rate. The result object is
 * put into the fragment arguments by create and read back in onCreate. onCreateViewInProgram then
 * builds the cell models and attaches MyDataSource, which answers every table query straight from
 * mTableViewModel. updateData fills the detail texts from the result and reloads the table. It
 * runs when the view appears and whenever the observer, registered only between onResume and
 * onPause, receives the exercise-update notification.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.cell.AGpsDetailsCell;
import com.cylatec.ctfitpro.app.agps.cell.AGpsDetailsCellModel;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.util.Units;

/**
 * 详情列表
 */
public class AgpsResultSpeedFragment extends BaseFragment {

    /**
     * Bundle key shared by create and onCreate; both must use the same string or onCreate reads
     * nothing back.
     */
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";
    private AgpsResultData mAgpsResultData;

    public static AgpsResultSpeedFragment create(AgpsResultData agpsResultData) {
        AgpsResultSpeedFragment fragment = new AgpsResultSpeedFragment();
        Bundle bundle = fragment.Arguments();
        bundle.putParcelable(ARGUMENT_RESULT_DATA, agpsResultData);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every later method uses this field and none re-reads the arguments.
        mAgpsResultData = Arguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    private UITableView mTableView;

    @Override
    protected View onCreateViewInProgram(ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(parent.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(parent.getContext());
        /*初始化模型*/
        initViewModels();
        mTableView.setContentTopOffset(DimensionUtils.dp2px(mActivity.getApplicationContext(), 24));
        mTableView.setTableViewDataSource(new MyDataSource());
        rootView.addView(mTableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return rootView;
    }

    /**
     * Holds the sections in display order, and MyDataSource derives section counts, row counts,
     * view types and cell models from it.
     */
    private UITableViewModel mTableViewModel;
    /**
     * 距离
     */
    private AGpsDetailsCellModel aGpsDistanceCellModel;
    /**
     * 平均配速
     */
    private AGpsDetailsCellModel aGpsAllocationCellModel;
    /*平均速度*/
    private AGpsDetailsCellModel aGpSpeedCellModel;

    /**
     * 2.运动时长
     */
    private AGpsDetailsCellModel aGpsTimeCellModel;
    /**
     * 3.消耗卡路里
     */
    private AGpsDetailsCellModel aGpsCalorieCellModel;

    /**
     * 步数
     */
    private AGpsDetailsCellModel aGpsStepsCellModel;
    /**
     * 步频稍速
     */
    private AGpsDetailsCellModel aGpsStrideCellModel;
    /**
     * 心率
     */
    private AGpsDetailsCellModel aGpsHeartRateCellModel;

    /**
     * Appends one section per metric, each holding a single AGpsDetailsCellModel. The models are
     * kept in fields so updateData can change their detail text later without rebuilding the
     * sections. Rows appear in the order the sections are appended here.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel distanceCellModel = mTableViewModel.appendNewSectionModel();
        aGpsDistanceCellModel = new AGpsDetailsCellModel();
        aGpsDistanceCellModel.setTitleText(getText(R.string.sport_title_distance));
        // Distance starts without a unit; updateData overwrites it with the unit appended.
        aGpsDistanceCellModel.setDetailText(mAgpsResultData.distanceFormatInKm());
        aGpsDistanceCellModel.categoryIcon = R.mipmap.ic_steps_distance;
        distanceCellModel.addCellModel(aGpsDistanceCellModel);

        //速度 km/h
        UITableViewSectionModel spaceCellModel = mTableViewModel.appendNewSectionModel();
        aGpSpeedCellModel = new AGpsDetailsCellModel();
        aGpSpeedCellModel.setTitleText(getText(R.string.agps_speed));
        // Literal placeholder shown until updateData sets the formatted speed.
        aGpSpeedCellModel.setDetailText("速度");
        aGpSpeedCellModel.categoryIcon = R.mipmap.ic_speed;
        spaceCellModel.addCellModel(aGpSpeedCellModel);

        //配速
        UITableViewSectionModel aGpsAllocationCellModel = mTableViewModel.appendNewSectionModel();
        this.aGpsAllocationCellModel = new AGpsDetailsCellModel();
        this.aGpsAllocationCellModel.setTitleText(getText(R.string.agps_pace_speed));
        this.aGpsAllocationCellModel.setDetailText(mAgpsResultData.avgPaceFormat());
        this.aGpsAllocationCellModel.categoryIcon = R.mipmap.ic_pace_speed;
        aGpsAllocationCellModel.addCellModel(this.aGpsAllocationCellModel);

        //运动总时长
        UITableViewSectionModel aGpsTimeSectionModel = mTableViewModel.appendNewSectionModel();
        aGpsTimeCellModel = new AGpsDetailsCellModel();
        aGpsTimeCellModel.setTitleText(getText(R.string.all_time));
        aGpsTimeCellModel.setDetailText(mAgpsResultData.durationFormatHms());
        aGpsTimeCellModel.categoryIcon = R.mipmap.ic_time;
        aGpsTimeSectionModel.addCellModel(aGpsTimeCellModel);

        //卡路里
        UITableViewSectionModel aGpsCalorieSectionModel = mTableViewModel.appendNewSectionModel();
        // Calorie, steps, stride and heart-rate rows get no detail text here; only updateData sets
        // it.
        aGpsCalorieCellModel = new AGpsDetailsCellModel();
        aGpsCalorieCellModel.setTitleText(getText(R.string.unit_calorie));
        aGpsCalorieCellModel.categoryIcon = R.mipmap.ic_steps_calorie;
        aGpsCalorieSectionModel.addCellModel(aGpsCalorieCellModel);

        //步数
        UITableViewSectionModel aGpsStepsSectionModel = mTableViewModel.appendNewSectionModel();
        aGpsStepsCellModel = new AGpsDetailsCellModel();
        aGpsStepsCellModel.setTitleText(getText(R.string.sport_title_steps));
        aGpsStepsCellModel.categoryIcon = R.mipmap.ic_steps_num1;
        aGpsStepsSectionModel.addCellModel(aGpsStepsCellModel);

        //步频
        UITableViewSectionModel aGpsStrideSectionModel = mTableViewModel.appendNewSectionModel();
        aGpsStrideCellModel = new AGpsDetailsCellModel();
        // The title holds two labels separated by a blank line, matching the average and highest
        // values that updateData joins the same way in the detail text.
        aGpsStrideCellModel.setTitleText(getText(R.string.agps_stride_frequency) + "\n" + "\n" + getText(R.string.exercise_highest_stride_frequency));
        aGpsStrideCellModel.categoryIcon = R.mipmap.ic_steps_num;
        aGpsStrideSectionModel.addCellModel(aGpsStrideCellModel);

        //心率
        UITableViewSectionModel aGpsHeartRateSectionModel = mTableViewModel.appendNewSectionModel();
        aGpsHeartRateCellModel = new AGpsDetailsCellModel();
        aGpsHeartRateCellModel.setTitleText(getText(R.string.heartrate_title) + "\n" + "\n" + getText(R.string.heartrate_highest));
        aGpsHeartRateCellModel.categoryIcon = R.mipmap.ic_steps_distance;
        aGpsHeartRateSectionModel.addCellModel(aGpsHeartRateCellModel);
    }


    /**
     * No layout resource is given; the view hierarchy is built in code by onCreateViewInProgram.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }


    /**
     * Registering here and removing in onPause keeps the observer attached only while the fragment
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
    }

    /**
     * Refreshes only when the notification name equals this exact string; every other name is
     * ignored.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String name, Object value) {
            if (name.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    /**
     * Rewrites every detail text from the current result and then reloads the table; with a null
     * result only the reload happens. Units.Distance.isImperial is read on each call. When it is
     * true, distance gets the unit_mile text and speed gets unit_mile_h; otherwise they get
     * unit_km and unit_km_h. The numbers come already formatted from the result and are not
     * converted here.
     */
    private void updateData() {
        if (mAgpsResultData != null) {
            boolean imperial = Units.Distance.isImperial;
            aGpsDistanceCellModel.setDetailText(mAgpsResultData.distanceFormatInKm() + getText(imperial ? R.string.unit_mile : R.string.unit_km));
            aGpSpeedCellModel.setDetailText(mAgpsResultData.avgSpeedFormat() + getText(imperial ? R.string.unit_mile_h : R.string.unit_km_h));
            aGpsAllocationCellModel.setDetailText(mAgpsResultData.avgPaceFormat());
            aGpsTimeCellModel.setDetailText(mAgpsResultData.durationFormatHms());
            aGpsCalorieCellModel.setDetailText(mAgpsResultData.caloriesFormat() + getText(R.string.unit_calorie));

            aGpsStepsCellModel.setDetailText(mAgpsResultData.stepsFormat() + getText(R.string.unit_steps));
            // Average and highest stride frequency each get a steps-per-minute suffix, joined by a
            // blank line to line up with the two-part title.
            aGpsStrideCellModel.setDetailText(mAgpsResultData.avgSfFormat() + getText(R.string.unit_steps) + "/" + getText(R.string.unit_minutes_long) + "\n" + "\n" + mAgpsResultData.maxSFFormat() + getText(R.string.unit_steps) + "/" + getText(R.string.unit_minutes_long));
            // Heart-rate values are shown without a unit suffix.
            aGpsHeartRateCellModel.setDetailText(mAgpsResultData.avgHeartRate() + "\n" + "\n" + mAgpsResultData.maxHeartRate());
        }
        mTableView.reload(false);
    }


    /**
     * Adapter between the table and mTableViewModel; it keeps no state of its own.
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
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // View types come from the cell models through viewTypeAtIndexPath and are compared
            // with a layout resource id. Matching rows get an AGpsDetailsCell at least 60 dp tall,
            // and any other type gets a plain UITableViewCell.
            if (viewType == R.layout.cell_agps_detalis_item) {
                UITableViewCell tableViewCell = AGpsDetailsCell.newInstance(getContext());
                tableViewCell.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 60));
                return tableViewCell;
            }
            return new UITableViewCell<>(getContext(), viewType);
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cellForRowAt, NSIndexPath indexPath) {
            // Hands the cell the model stored at this index path, so text changed by updateData
            // shows after the reload.
            cellForRowAt.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }
    }

}
