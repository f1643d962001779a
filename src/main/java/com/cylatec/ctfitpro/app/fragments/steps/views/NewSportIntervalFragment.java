/*
 * Base screen for the week, month and year sport tabs: each subclass picks the date-bar mode and
 * the presenter, and this class binds the views and renders the values passed to its
 * ISportIntervalView methods. Control runs from the DateBar, or from a 300 ms delayed re-fire when
 * the page appears or is selected, into onDateSelectionChanged, which forwards the bar to the
 * presenter. Unit strings are loaded in onCreate, views in onViewCreated and the presenter only in
 * onActivityCreated, so a date change before that point is dropped by the null check.
 */
package com.cylatec.ctfitpro.app.fragments.steps.views;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseQueryHelper;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseStatisticView;
import com.cylatec.ctfitpro.app.fragments.steps.SportAverageItem;
import com.cylatec.ctfitpro.app.fragments.steps.StepsChartUtility;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.ISportPresenter;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.List;

// 底层实现
public abstract class NewSportIntervalFragment extends BaseFragment implements ISportIntervalView, DateBar.OnDateSelectionChangedListener {

    /**
     * Unit labels loaded in onCreate and used as the %s parts of every formatted total and
     * average; mUnitPer is the per-period suffix, which the year subclass replaces.
     */
    protected CharSequence mUnitCal, mUnitPer, mUnitStep, mDescription;
    /**
     * Reloaded from resources on every resume as well as in onCreate, unlike the other units.
     */
    protected String mUnitKm;

    private boolean mFirstSelected = true;

    //ui
    protected DateBar mDateBar;
    protected TextView mSportMarkNumTv;
    protected ListView mStatisticListView;
    protected BarChart mBarChart;
    protected TextView mChartLabelTV;
    protected SportAverageItem
            mDistanceAverageItem,
            mStepAverageItem,
            mCalorieAverageItem;

    /**
     * Null until onActivityCreated; its only caller, onDateSelectionChanged, checks for that.
     */
    protected ISportPresenter mIntervalPresenter;
    /**
     * Fills the statistics list; built in onViewCreated around mStatisticListView, so that lookup
     * must come first.
     */
    protected ExerciseStatisticView mStatisticController;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_interval;
    }

    /**
     * Called once from onActivityCreated; each subclass returns its own presenter built with this
     * fragment as the view.
     */
    protected abstract ISportPresenter onCreatePresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitCal = getText(R.string.unit_calorie);
        mUnitPer = getText(R.string.unit_day);
        mUnitKm = getString(R.string.unit_km);
        mUnitStep = getText(R.string.unit_steps);
        mDescription = getText(R.string.sport_total);

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mFirstSelected = true;
        mDateBar = (DateBar) findViewById(R.id.sportIntervalFragment_dateBar);
        mDateBar.setOnDateSelectionChangedListener(this);
        // The mode comes from the subclass (1 week, 2 month, 3 year in the subclasses shown) and
        // is passed to the chart setup below as well, so bar and chart agree.
        mDateBar.setMode(modeForDateBar());
        //total & average items
        mStepAverageItem = (SportAverageItem) findViewById(R.id.sportIntervalFragment_averageItem_step);
        mCalorieAverageItem = (SportAverageItem) findViewById(R.id.sportIntervalFragment_averageItem_calorie);
        mDistanceAverageItem = (SportAverageItem) findViewById(R.id.sportIntervalFragment_averageItem_distance);

        // sports tips number
        mSportMarkNumTv = (TextView) findViewById(R.id.sportIntervalFragment_tv_mark_number);

        //list
        mStatisticListView = (ListView) findViewById(R.id.sportIntervalFragment_listView_statistic);

        //bar chart
        mBarChart = (BarChart) findViewById(R.id.sportIntervalFragment_barChart);
        StepsChartUtility.initIntervalChart(modeForDateBar(), requireContext(), mBarChart);

        mStatisticController = new ExerciseStatisticView(mStatisticListView);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIntervalPresenter = onCreatePresenter();
    }

    /**
     * Re-queries the presenter with the bar's current selection after 300 ms, but is skipped while
     * MyApplication.foregroundFlag is 1; onViewAppeared sets that flag back to 0.
     */
    @Override
    public void onPageSelected() {
        if (MyApplication.foregroundFlag != 1) {
            mDateBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDateSelectionChanged(mDateBar);
                }
            }, 300);
        }
    }

    /**
     * Resets the date bar, then reports its selection to the presenter 300 ms later through the
     * bar's own message queue.
     */
    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        mDateBar.reset();
        // Clearing the flag lets later onPageSelected calls re-query again.
        MyApplication.foregroundFlag = 0;
        mDateBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged(mDateBar);
            }
        }, 300);
    }

    /**
     * Single path to the presenter; silently dropped if onActivityCreated has not created it yet.
     */
    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (null != mIntervalPresenter) {
            mIntervalPresenter.onDateChanged(dateBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded before week mode re-runs onViewAppeared, so totals formatted after the resume
        // use the current string.
        mUnitKm = getString(R.string.unit_km);
        // week mode refreshes its view on every resume
        if (modeForDateBar() == 1) {
            onViewAppeared();
        }


    }

    /**
     * Returns 1, 2 or 3 in the week, month and year subclasses; the value drives both
     * DateBar.setMode and the chart setup.
     */
    protected abstract int modeForDateBar();

    /**
     * Distance keeps one decimal, steps and calories are whole numbers; e.g. totalKm 3.456 with
     * %.1f gives "3.5 " followed by the km unit.
     */
    @Override
    public void updateSportTotal(float totalKm, int totalSteps, int totalCal) {
        mDistanceAverageItem.setTotal(StringUtils.format("%.1f %s", totalKm, mUnitKm));
        mStepAverageItem.setTotal(StringUtils.format("%d %s", totalSteps, mUnitStep));
        mCalorieAverageItem.setTotal(StringUtils.format("%d %s", totalCal, mUnitCal));
    }

    /**
     * Same patterns as the totals plus a "/" and the per-period unit, e.g. avgSteps 6000 gives
     * "6000 ", the step unit, "/" and the day unit (the month unit in the year subclass).
     */
    @Override
    public void updateSportAverage(float avgKm, int avgSteps, int avgCal) {
        mDistanceAverageItem.setValue(StringUtils.format("%.1f %s/%s", avgKm, mUnitKm, mUnitPer));
        mStepAverageItem.setValue(StringUtils.format("%d %s/%s", avgSteps, mUnitStep, mUnitPer));
        mCalorieAverageItem.setValue(StringUtils.format("%d %s/%s", avgCal, mUnitCal, mUnitPer));
    }

    /**
     * Reads its unit at call time rather than from a cached field; when detached the count update
     * is dropped, not deferred.
     */
    @Override
    public void updateSportMartNum(int martNum) {
        if (isAdded()) // 如果没有链接Activity，此时调用getString会出现crash
        {
            mSportMarkNumTv.setText(StringUtils.format("%d %s", martNum, getString(R.string.unit_times)));
        }
    }


    /**
     * Three cases: null clears the chart, an existing data set gets its entries swapped in place,
     * otherwise a new single-set BarData is built.
     */
    @Override
    public void updateChartData(ArrayList<BarEntry> entryList) {
        if (entryList == null) {
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            // Returns before the animation, so clearing the chart is never animated.
            return;
        } else {
            // Reusing data set 0 keeps the color and width set on first build; the cast holds
            // because the else branch below is the only place this method builds a set.
            if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
                BarDataSet dataSet = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
                dataSet.setValues(entryList);
                mBarChart.getData().notifyDataChanged();
                mBarChart.notifyDataSetChanged();
            } else {
                // First build: values hidden, bars in the selected tab color.
                BarDataSet dataSet = new BarDataSet(entryList, "Sport");
                dataSet.setDrawValues(false);
                dataSet.setValueTextColor(Color.WHITE);
                dataSet.setColor(getColor(R.color.color_tabbar_selected));

                List<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);

                BarData data = new BarData(dataSets);
                // Each bar takes 0.7 of an x-axis unit.
                data.setBarWidth(0.7f);
                mBarChart.setData(data);
                mBarChart.invalidate();
            }
        }

        // Both non-null paths end with a 700 ms vertical animation.
        mBarChart.animateY(700);
    }

    @Override
    public void updateExerciseStatistics(final ExerciseQueryHelper.StatisticResult result) {


        // Returns early when the fragment is being removed or its activity is missing or
        // finishing, so nothing is posted to a screen that is going away.
        if (isRemoving() || null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != result) {
                    mStatisticController.setupValues(result);
                } else {
                    // A null result is shown as a newly constructed default StatisticResult, so
                    // the list is set up from default values instead of being left unchanged.
                    ExerciseQueryHelper.StatisticResult statisticResult = new ExerciseQueryHelper.StatisticResult();
                    mStatisticController.setupValues(statisticResult);
                }
            }
        });

    }


}
