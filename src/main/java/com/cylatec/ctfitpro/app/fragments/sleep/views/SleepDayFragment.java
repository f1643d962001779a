/*
 * Shows one night's sleep. A date bar picks the day, and a SleepDayPresenter loads it and answers
 * through ISleepDayView to fill the sleep period, the stage durations, a stage bar chart and a
 * heart-rate line chart. The presenter is created in onStart, started in onResume and stopped in
 * onPause; a date change is forwarded only while it exists. The first day comes from the
 * EXTRA_TIME_MILLIES argument, and a reload is posted 800 ms after the view appears. The title
 * buttons either share through SleepDayActivity or set AppUtils.isSleep and close the activity.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.sleep.SleepBarDataSet;
import com.cylatec.ctfitpro.app.fragments.sleep.SleepChartUtility;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.SleepDayPresenter;
import com.cylatec.ctfitpro.app.util.AppUtils;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class SleepDayFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener,  ISleepDayView{

    private String mHourUnit;
    private String mMinuteUnit;

    /**
     * Also the prefix of the chart label, which formatCharLabel measures by its length.
     */
    private String chartSetName; // chart label
    /**
     * Index 0 is deep, 1 light and 2 awake; the array goes to the stage data set as a whole.
     */
    private int[] chartSetColors;

    private DateBar mDateSelectionBar;

    private TextView mChartLabelTextView;
    private TextView mSleepPeriodTextView;

    private CommunItem deepSleepItem;
    private CommunItem lightSleepItem;
    private CommunItem awakeItem;

    private BarChart mBarChart;
    private LineChart mLineChart;

    private SleepDayPresenter mSleepDayPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHourUnit = getString( R.string.unit_hours );
        mMinuteUnit = getString( R.string.unit_minutes );

        chartSetName = getString(R.string.sleep_total);
        chartSetColors = new int[3];
        chartSetColors[0] = getColor(R.color.color_sleep_deep);
        chartSetColors[1] = getColor(R.color.color_sleep_light);
        chartSetColors[2] = getColor(R.color.color_sleep_wake);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_day;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mDateSelectionBar = (DateBar) findViewById(R.id.sleepDayFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);
        // 設置開始時間為指定時間，前一個Activity的目的
        if (getArguments() != null) {
            // getLong gives 0 when the key is missing.
            long millies = getArguments().getLong("EXTRA_TIME_MILLIES");
            mDateSelectionBar.initializeWithDate(millies);
        }

        mChartLabelTextView = (TextView) findViewById(R.id.sleepDayFragment_textView_chartLabel);
        mSleepPeriodTextView = (TextView) findViewById( R.id.sleepDayFragment_textView_period);

        deepSleepItem = (CommunItem) findViewById( R.id.fragment_day_deep_sleep );
        lightSleepItem = (CommunItem) findViewById( R.id.fragment_day_light_sleep );
        awakeItem = (CommunItem) findViewById( R.id.fragment_day_awake_sleep );

        mBarChart = (BarChart) findViewById( R.id.sleepDayFragment_barChart);
        // The bar chart shows the stage timeline and the line chart below it shows heart rate.
        SleepChartUtility.initSleepDayChart(requireContext(), mBarChart, 1);
        mLineChart = (LineChart) findViewById( R.id.sleepDayFragment_lineChart);
        SleepChartUtility.initSleepHrChart(requireContext(), mLineChart);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new presenter is built on every start, so the date listener forwards nothing until
        // then.
        mSleepDayPresenter = new SleepDayPresenter( getContext(), this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSleepDayPresenter != null) {
            mSleepDayPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSleepDayPresenter != null) {
            mSleepDayPresenter.onStop();
        }
    }


    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Replays the date bar's current day 800 ms later, which also loads the initial date from
        // the arguments.
        mContentView.postDelayed( new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged( mDateSelectionBar );
            }
        }, 800 );
    }

    @Override
    protected void onRightTitleClicked() {
        FragmentActivity activity = getActivity();
        // Sharing works only inside SleepDayActivity; in any other host this click does nothing.
        if (activity instanceof SleepDayActivity) {
            ((SleepDayActivity) activity).onShareAction();
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // The flag is set before the activity finishes, so it is already set when the next screen
        // appears.
        AppUtils.isSleep = true;
        mActivity.finish();
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (mSleepDayPresenter != null) {
            mSleepDayPresenter.onDateChanged(dateBar);
        }
    }

    @Override
    public void updateSleepPeriod(int fromHour, int fromMinute, int toHour,  int toMinute, int totalMinutes){
        // Both ends are formatted as 24-hour times and put into the sleep_period string.
        String time24HFrom = BHTimeSystem.getInstance().format24HourTimeStr(fromHour, fromMinute);
        String time24HTo = BHTimeSystem.getInstance().format24HourTimeStr(toHour, toMinute);
        mSleepPeriodTextView.setText(getString(R.string.sleep_period, time24HFrom, time24HTo));

        // The total splits into hours and minutes, for example 455 gives 7 and 35.
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;

        SpannableString spannableString = formatCharLabel(hour, minute);
        mChartLabelTextView.setText(spannableString);
    }

    @Override
    public void updateDeepSleep(int minutes){
        // Same split as the period total, for example 130 minutes shows as 2 hours 10 minutes.
        int hour = minutes / 60;
        int minute = minutes % 60;
        deepSleepItem.setCommunValue( StringUtils.format( "%d %s %d %s", hour, mHourUnit, minute, mMinuteUnit ) );
    }

    @Override
    public void updateLightSleep(int minutes){
        int hour = minutes / 60;
        int minute = minutes % 60;

        lightSleepItem.setCommunValue( StringUtils.format( "%d %s %d %s", hour, mHourUnit, minute, mMinuteUnit ) );
    }
    @Override
    public void updateWakeSleep(int minutes){
        // Awake time is shown in minutes only, so 75 stays 75 minutes and is not split into hours.
        awakeItem.setCommunValue( StringUtils.format( "%d %s",  minutes, mMinuteUnit ) );
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> chartData){
        // Null clears the chart, redraws it and skips the animation.
        if(chartData == null){
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
            return;
        }else if(mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0){
            // The cast relies on index 0 having been built by the branch below as a
            // SleepBarDataSet.
            SleepBarDataSet dataSet = (SleepBarDataSet)mBarChart.getData().getDataSetByIndex( 0 );
            dataSet.setValues(chartData);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
        }else {
            SleepBarDataSet sleepBarDataSet = new SleepBarDataSet(chartData, chartSetName);
            // Mode 1 on the data set matches the mode 1 given to initSleepDayChart in
            // onViewCreated.
            sleepBarDataSet.setMode(1);
            sleepBarDataSet.setColors(chartSetColors);
            sleepBarDataSet.setDrawValues(false);
            sleepBarDataSet.setValueTextColor(Color.WHITE);
            sleepBarDataSet.setHighLightColor(-13369345);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(sleepBarDataSet);

            BarData barData = new BarData(dataSets);
            barData.setValueTextSize(10f);
            barData.setValueTypeface(mBarChart.getAxisLeft().getTypeface());
            // A width of 2 on the x scale makes neighbouring bars touch or overlap, which suits a
            // continuous stage timeline.
            barData.setBarWidth(2f);
            mBarChart.setData(barData);
            mBarChart.invalidate();
        }
        // Runs for both non-null branches, replaying a 700 ms vertical animation on each update.
        mBarChart.animateY(700);
    }

    @Override
    public void updateHrChartData(ArrayList<Entry> chartData){
        // Null clears the heart-rate chart; other lists, even empty ones, go to setSleepHrData.
        if(chartData == null){
            mLineChart.setData(null);
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
        }else{
            SleepChartUtility.setSleepHrData(mLineChart, chartData);

        }
    }



    /**
     * Builds "<label> <h> <hour unit> <m> <minute unit>" and makes the two numbers white, bold and
     * 17sp.
     */
    private SpannableString formatCharLabel(int hour, int minute){

        String orignStr = StringUtils.format( "%s %d %s %d %s",  chartSetName, hour, mHourUnit, minute, mMinuteUnit );
        // numbers are drawn at 17sp
        int fontSize = (int) DimensionUtils.sp2px(requireContext(), 17);


        SpannableString spannableString = new SpannableString(orignStr);
        try {
            // With label "Total", 7 hours, unit "h", 35 minutes and unit "min", the text is "Total
            // 7 h 35 min". Here beginIndex is 6, and indexOf("h") gives 8.
            int beginIndex = chartSetName.length() + 1;
            int endIndex = orignStr.indexOf(mHourUnit);
            // The span ends at endIndex - 1, so it leaves out the space before the hour unit and
            // covers only "7".
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize),beginIndex, endIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), beginIndex, endIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),beginIndex, endIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // This skips the hour unit and one space. In the example it lands on index 10, and
            // indexOf("min") gives 13.
            beginIndex = endIndex + mHourUnit.length() + 1;
            endIndex = orignStr.indexOf(mMinuteUnit);
            // This span runs up to the minute unit, so it covers "35" and the space after it.
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return spannableString;
    }

}
