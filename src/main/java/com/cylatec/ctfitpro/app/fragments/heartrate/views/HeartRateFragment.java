/*
 * Heart-rate day screen: a date bar, average, highest and lowest figures, and a line chart of
 * per-slot values. It implements IHeartRateDayView, so HRDayPresenter pushes results into it.
 * Date-bar changes and the first appearance are routed to the presenter. Each onStart creates a
 * new presenter; onResume and onPause start and stop it, which adds and removes its data-manager
 * observer. The chart is styled once by HeartRateUtility and later reuses its first data set,
 * swapping in new entries for each day.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate.views;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.heartrate.HeartRateDataSet;
import com.cylatec.ctfitpro.app.fragments.heartrate.HeartRateUtility;
import com.cylatec.ctfitpro.app.fragments.heartrate.presenter.HRDayPresenter;
import com.cylatec.ctfitpro.app.util.AppUtils;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class HeartRateFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener, IHeartRateDayView {

    private DateBar mDateSelectionBar;
    private TextView mCurrentTextView;
    private CommunItem mAverageTextView;
    private CommunItem mHighestTextView;
    private CommunItem mLowestTextView;
    private LineChart mLineChart;
    private HRDayPresenter mPresenter;
    private Button mAutomatic;
    private Button mManual;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mDateSelectionBar = (DateBar) findViewById(R.id.heartRateFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);
        if(getArguments() != null) {
            // Missing the key gives 0, the same default the activity uses when no date extra was
            // supplied.
            long l = getArguments().getLong("EXTRA_TIME_MILLIES");
            mDateSelectionBar.initializeWithDate(l);
        }

        mCurrentTextView = (TextView) findViewById(R.id.fragment_current_heartRate);

        mAverageTextView = (CommunItem) findViewById(R.id.fragment_day_heartRate_average);
        mHighestTextView = (CommunItem) findViewById(R.id.fragment_day_heartRate_highest);
        mLowestTextView = (CommunItem) findViewById(R.id.fragment_day_heartRate_lowest);

        mLineChart = (LineChart) findViewById(R.id.heartRateFragment_lineChart);
        HeartRateUtility.initHeartLineChart(requireContext(), mLineChart);

        mAutomatic = (Button) findViewById(R.id.heartRate_automatic_detection);
        mManual = (Button) findViewById(R.id.heartRate_manual_testing);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true makes the presenter ask for a fresh read of today's heart rate when it
        // starts.
        mPresenter = new HRDayPresenter(getContext(), this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The first load happens here, so the chart shows the date bar's initial selection.
        onDateSelectionChanged(mDateSelectionBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_heart_rate;
    }

    @Override
    protected void onRightTitleClicked() {
        FragmentActivity activity = getActivity();
        // Sharing only works when the fragment is hosted by HeartRateActivity; in any other host
        // the click does nothing.
        if(activity instanceof HeartRateActivity) {
            ((HeartRateActivity)activity).onShareAction();
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // Sets a shared static flag before closing the hosting activity.
        AppUtils.isHeart = true;
        mActivity.finish();
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // Date changes before onStart has created the presenter are dropped; onViewAppeared
        // requests the load again.
        if (mPresenter != null) {
            mPresenter.onDateChanged(dateBar);
        }
    }

    private SpannableString formatSpannable(CharSequence label, int value, int color, @Nullable CharSequence times) {
        String valueStr = Integer.toString(value);
        String formatStr;
        if(times == null) {
            formatStr = StringUtils.format("%s: %d", label, value);
        } else {
            formatStr = StringUtils.format("%s: %d (%s)", label, value, times);
        }
        int start = label.length() + 1;
        int end = start + valueStr.length() + 1;
        SpannableString spannableString = new SpannableString(formatStr);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void updateLastHR(int value) {
    }

    @Override
    public void updateHighestHR(int value, String times) {
        mHighestTextView.setCommunValue(value);
    }

    @Override
    public void updateLowestHR(int value, String times) {
        mLowestTextView.setCommunValue(value);
    }

    @Override
    public void updateAverageHR(int value) {
        mAverageTextView.setCommunValue(value);
    }

    @Override
    public void updateChartData(ArrayList<Entry> data) {
        // Clearing the data lets the chart show its no-data text.
        if(data == null) {
            mLineChart.setData(null);
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
        } else {
            LineData chartData =  mLineChart.getData();
            // The data set is built only the first time; later days reuse it, so the styling below
            // is applied once.
            if(chartData == null || chartData.getDataSetCount() <= 0) {
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                chartData = new LineData(dataSets);

                // Wrapping the entries in HeartRateDataSet keeps the cast in the reuse branch
                // valid, because only this method creates data set 0.
                HeartRateDataSet dataSet = new HeartRateDataSet(data, "");

                dataSet.setDrawValues(false);
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSet.setColors(new int[]{0xFF33FFFF});
                dataSet.setHighLightColor(Color.WHITE);
                dataSet.setDrawCircles(false);
                dataSet.setLineWidth(1.2f);
                dataSet.setDrawCircleHole(false);
                dataSet.setValueTextSize(9f);

                // Fills the area under the line as well as drawing it.
                dataSet.setDrawFilled(true);
                dataSets.add(dataSet);

                mLineChart.setData(chartData);
            } else {
                // reuse the existing data set and only swap its values
                ((HeartRateDataSet)((LineData)mLineChart.getData()).getDataSetByIndex(0)).setValues(data);
                ((LineData) mLineChart.getData()).notifyDataChanged();
                mLineChart.notifyDataSetChanged();
            }
        }
        // Runs for every update, including a clear, and replays a 700 ms left-to-right reveal.
        mLineChart.animateX(700);
    }

}
