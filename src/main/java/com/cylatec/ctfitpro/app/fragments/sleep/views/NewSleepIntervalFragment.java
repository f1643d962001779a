/*
 * Base for the week, month and year sleep screens: subclasses supply a date-bar mode and a
 * presenter, and this class wires the layout, chart and lifecycle. The mode sets the date bar's
 * range and picks which chart setup runs. The presenter is created in onStart, started in onResume
 * and stopped in onPause. A date change, from the bar itself or from a delayed refresh after the
 * view appears or its page is selected, sets the period title and goes to the presenter, which
 * answers through the ISleepIntervalView methods to fill the totals and the bar chart.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.cylatec.ctfitpro.app.fragments.sleep.SleepChartUtility;
import com.cylatec.ctfitpro.app.fragments.sleep.SleepIntervalItem;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.ISleepPresenter;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public abstract class NewSleepIntervalFragment extends BaseFragment implements ISleepIntervalView , DateBar.OnDateSelectionChangedListener {

    protected DateBar mDateBar;
    protected TextView mSleepPeriodTV;
    protected SleepIntervalItem mTotalItem;
    protected SleepIntervalItem mDeepItem;
    protected SleepIntervalItem mWakeItem;
    protected BarChart mBarChart;

    private String mTotalSleepStr;
    private String mDeepSleepStr;
    private String mAverageStr;
    private String mHourUnit;
    private CharSequence mDayUnit;

    /**
     * Null until onStart runs; the lifecycle callbacks check it, but onDateSelectionChanged uses
     * it without a check.
     */
    ISleepPresenter mSleepPresenter;

    public NewSleepIntervalFragment() {
        super();
    }

    /**
     * Subclasses return 1 for week, 2 for month or 3 for year; initChart has no setup for any
     * other value.
     */
    protected abstract int modeForDateBar();

    /**
     * Called from every onStart, so each restart replaces the presenter with a new instance.
     */
    protected abstract ISleepPresenter onCreatePresenter();

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        mTotalSleepStr = getString( R.string.sleep_total );
        mDeepSleepStr = getString( R.string.sleep_total_deep );
        mAverageStr = getString( R.string.sport_average );
        mHourUnit = getString( R.string.unit_hours );
        mDayUnit = getText( R.string.unit_day );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_interval;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDateBar = (DateBar) findViewById( R.id.sleepIntervalFragment_dateBar );
        mDateBar.setMode( modeForDateBar());
        // Every date the bar selects is routed through onDateSelectionChanged.
        mDateBar.setOnDateSelectionChangedListener( this );

        mSleepPeriodTV = (TextView) findViewById( R.id.sleepIntervalFragment_tv_sleepPeriod );
        mTotalItem = (SleepIntervalItem) findViewById( R.id.sleepIntervalFragment_detailItem_total );
        mDeepItem = (SleepIntervalItem) findViewById( R.id.sleepIntervalFragment_detailItem_deep );
        mWakeItem = (SleepIntervalItem) findViewById( R.id.sleepIntervalFragment_detailItem_wake );
        mBarChart = (BarChart) findViewById( R.id.sleepIntervalFragment_barChart);

        initChart();
        if(true){
            mWakeItem.setVisibility( View.GONE);
        }

    }

    private void initChart(){
        // The same mode value given to the date bar chooses the chart layout, so bars line up with
        // the selected range.
        int mode = modeForDateBar();
        if(mode == 1){
            SleepChartUtility.initSleepWeekChart(requireContext(), mBarChart);
        }else if(mode == 2){
            SleepChartUtility.initSleepMonthChart(requireContext(), mBarChart);
        }else if(mode == 3){
            SleepChartUtility.initSleepYearChart(requireContext(), mBarChart);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created here rather than in onCreate, so it exists before onResume starts it.
        mSleepPresenter = onCreatePresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSleepPresenter != null) {
            mSleepPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSleepPresenter != null) {
            mSleepPresenter.onStop();
        }
    }

    @Override
    public void onPageSelected() {
        if (mDateBar != null) {
            // A flag of 1 skips the reload; onViewAppeared sets it to 0, so later page selections
            // reload unless other code sets it back to 1.
            if (MyApplication.foregroundFlag == 1) {

            } else {
                // Posted on the date bar 800 ms later, so the reload uses whatever range the bar
                // holds at that moment.
                mDateBar.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        onDateSelectionChanged( mDateBar );
                    }
                }, 800 );
            }
        }
    }

    private boolean mFirstSelected = true;

    @Override
    public void onDateSelectionChanged(DateBar dateBar){
        updateSleepPeriod(dateBar.getTitle());
        mSleepPresenter.onDateChanged(dateBar);

    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The range is reset and, 400 ms later, reloaded each time the view appears.
        mDateBar.reset();
        MyApplication.foregroundFlag = 0;
        mContentView.postDelayed( new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged( mDateBar );
            }
        }, 400 );
    }

    //---------------- ISleepIntervalView ------
    @Override
    public void updateSleepPeriod(CharSequence period){
        mSleepPeriodTV.setText(period);
    }

    @Override
    public void updateTotalSleep(int hour, int average){
        // The value is divided by 60, so 450 becomes "7.5" followed by the hour unit; the average
        // gets the hour unit slash the day unit.
        String hrStr = StringUtils.format("%.1f %s", hour / 60.f, mHourUnit);
        mTotalItem.setValue(hrStr);
        hrStr = StringUtils.format("%.1f %s/%s", average / 60.f, mHourUnit, mDayUnit);
        mTotalItem.setDetail(hrStr);
    }

    @Override
    public void updateDeepSleep(int hour, int average){
        // Same conversion as the total, for example 90 becomes 1.5 hours; this value string starts
        // with a space.
        String hrStr = StringUtils.format(" %.1f %s", hour / 60.f, mHourUnit);
        mDeepItem.setValue(hrStr);
        hrStr = StringUtils.format("%.1f %s/%s", average / 60.f, mHourUnit, mDayUnit);
        mDeepItem.setDetail(hrStr);
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> chartItems){
        // Null clears the chart; the return also skips the entry animation.
        if(chartItems == null){
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            return;
        }else if(mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0){
            BarDataSet dataSet = (BarDataSet)mBarChart.getData().getDataSetByIndex(0);
            dataSet.setValues(chartItems);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
        }else {
            // First load builds one unlabeled data set in the selected tab color with value labels
            // hidden.
            BarDataSet barDataSet = new BarDataSet(chartItems, "");
            barDataSet.setDrawValues(false);
            barDataSet.setValueTextColor(Color.WHITE);
            int totalSleepColor = getColor(R.color.color_tabbar_selected);
            barDataSet.setColor(totalSleepColor);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);

            BarData barData = new BarData(dataSets);
            // A width of 0.70 on the x scale leaves gaps between neighbouring bars.
            barData.setBarWidth(0.70f);
            mBarChart.setData(barData);
            mBarChart.invalidate();

        }
        // Reached by both non-null branches, so every data update replays a 700 ms vertical
        // animation.
        mBarChart.animateY(700);
    }
}
