/*
 * Shows one day's steps: a DateBar picks the day, its changes go to a SportDayPresenter, and the
 * public update methods fill three summary items, the exercise detail view and the bar chart. The
 * presenter is created in onStart, started in onResume and stopped in onPause; date changes,
 * including one posted 600 ms after the view appears, are forwarded only once it exists. The start
 * date comes from the EXTRA_TIME_MILLIES argument set by StepsDayActivity, which also performs the
 * share action.
 */
package com.cylatec.ctfitpro.app.fragments.steps.views;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseDetailView;
import com.cylatec.ctfitpro.app.fragments.steps.StepsChartUtility;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.SportDayPresenter;
import com.cylatec.ctfitpro.app.util.AppUtils;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.List;

public class StepsDayFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener {
    /**
     * mUnitKm is picked in onResume from the imperial setting; the other two are fixed in
     * onCreate.
     */
    private String mUnitStep, mUnitCal, mUnitKm;
    private BarChart mBarChart;
    /**
     * Replaced by a new instance on every onStart and null before the first one, hence the null
     * checks.
     */
    private SportDayPresenter mSportDayPresenter;
    private DateBar mDateSelectionBar;
    private CommunItem mDistanceItem, mStepsItem, mCaloriesItem;
    private ExerciseDetailView mExerciseDetailView;

    public StepsDayFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_steps_day;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitCal = this.getString(R.string.unit_calorie);
        mUnitStep = this.getString(R.string.unit_steps);
    }


    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Date Selection bar
        mDateSelectionBar = (DateBar) findViewById(R.id.stepsDayFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);

        // Without arguments the DateBar keeps its own default date; with arguments but no key,
        // getLong yields 0.
        if (null != getArguments()) {
            long defaultSelectedTime = getArguments().getLong("EXTRA_TIME_MILLIES");
            mDateSelectionBar.initializeWithDate(defaultSelectedTime);
        }


        // Chart
        mBarChart = (BarChart) findViewById(R.id.stepsDayFragment_barChart);
        // Day charts use their own setup, not the interval chart setup.
        StepsChartUtility.initSportDayChart(requireContext(), mBarChart);

        // 运动详情
        mDistanceItem = (CommunItem) findViewById(R.id.steps_day_distance);
        mStepsItem = (CommunItem) findViewById(R.id.steps_day_num);
        mCaloriesItem = (CommunItem) findViewById(R.id.steps_day_calorie);
        mExerciseDetailView = (ExerciseDetailView) findViewById(R.id.sportDayFragment_exerciseVC);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh presenter is made on each start; onResume starts it and onPause stops it.
        mSportDayPresenter = new SportDayPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 计量单位，千米或者英里
        if (getDataManager().userInfoExtension.isImperial()) {
            mUnitKm = getString(R.string.unit_mile);
        } else {
            mUnitKm = getString(R.string.unit_km);

        }

        if (null != mSportDayPresenter) {
            mSportDayPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != mSportDayPresenter) {
            mSportDayPresenter.onStop();
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Posted 600 ms later on the content view; if the presenter is still null then, the query
        // is dropped.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged(mDateSelectionBar);
            }
        }, 600);
    }

    @Override
    protected void onRightTitleClicked() {
        FragmentActivity activity = getActivity();
        // Only StepsDayActivity provides a share action; under any other host the button does
        // nothing.
        if (activity instanceof StepsDayActivity) {
            ((StepsDayActivity) activity).onShareAction();
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // Sets the shared AppUtils.isSteps flag before closing the hosting activity.
        AppUtils.isSteps = true;
        mActivity.finish();
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {

        if (null != mSportDayPresenter) {
            mSportDayPresenter.onDateChanged(dateBar);
        }
    }


    /**
     * One decimal for distance with the km or mile unit from onResume, whole numbers for steps and
     * calories; e.g. total_km 2.04 gives "2.0 " followed by the unit.
     */
    public void updateSportTotal(float total_km, int total_steps, int total_calories) {
        mDistanceItem.setCommunValue(StringUtils.format("%.1f %s", total_km, mUnitKm));
        mStepsItem.setCommunValue(StringUtils.format("%d %s", total_steps, mUnitStep));
        mCaloriesItem.setCommunValue(StringUtils.format("%d %s", total_calories, mUnitCal));
    }

    /**
     * Ignored if called before onViewCreated has found the detail view.
     */
    public void updateExercise(BHExerciseInfo exerciseInfo) {
        if (null != mExerciseDetailView) {
            mExerciseDetailView.setExerciseData(exerciseInfo);
        }
    }

    public void updateChartData(final ArrayList<BarEntry> entryList) {
        // All chart work runs inside runOnUiThread, with the same three cases as the interval
        // tabs: null clears, an existing set is updated in place, otherwise one "Steps" set is
        // built.
        runOnUiThread(() -> {

            if (entryList == null) {
                mBarChart.setData(null);
                mBarChart.notifyDataSetChanged();
                // Only the null case invalidates explicitly, and it returns before the animation.
                mBarChart.invalidate();
                return;
            } else {
                // Keeps data set 0 and its styling; only the entries change.
                if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
                    BarDataSet dataSet = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
                    dataSet.setValues(entryList);
                    mBarChart.getData().notifyDataChanged();
                    mBarChart.notifyDataSetChanged();
                } else {
                    List<IBarDataSet> dataSets = new ArrayList<>();

                    BarDataSet dataSet = new BarDataSet(entryList, "Steps");
                    dataSet.setDrawValues(false);
                    dataSet.setValueTextColor(Color.WHITE);
                    dataSet.setColor(getColor(R.color.color_tabbar_selected));
                    dataSets.add(dataSet);

                    BarData data = new BarData(dataSets);
                    data.setBarWidth(0.7f);
                    // No invalidate here; the animateY call below redraws the chart.
                    mBarChart.setData(data);
                }
            }
            mBarChart.animateY(700);
        });
    }
}
