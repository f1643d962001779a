/*
 * Shows a blood-oxygen screen with a date bar, readouts for the current, highest, lowest and
 * average values, a line chart, and a button that starts a measurement on the connected device.
 * Date changes and view reappearance are forwarded to a BOPresenter, which is created in onStart,
 * started in onResume and stopped in onPause. Results come back through the public
 * updateCurrentBO, updateChartData and updateUIBlood methods. The presenter's isDetection flag is
 * shared state: the button clears it when it starts a measurement, and updateUIBlood sets it
 * again.
 */
package com.cylatec.ctfitpro.app.fragments.bloodoxygen.views;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.BloodOxygenActivity;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.BloodOxygenUtility;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.presenter.BOPresenter;
import com.cylatec.ctfitpro.app.fragments.heartrate.HeartRateDataSet;
import com.cylatec.ctfitpro.app.util.AppUtils;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class BloodOxygenFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener {

    private DateBar mDateSelectionBar;
    private CommunItem mAverageTextView;
    private CommunItem mLowestTextView;
    private CommunItem mHighestTextView;
    private TextView mCurrentTextView;
    public LineChart mLineChart;
    private Button mAutomatic;
    private Button mManual;
    private BOPresenter boPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blood_oxygen;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mDateSelectionBar = findViewById(R.id.bloodOxygenFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);
        // The host passes the selected day as a long under "EXTRA_TIME_MILLIES". Without arguments
        // the date bar keeps its own default date.
        if (getArguments() != null) {
            long timestamp = getArguments().getLong("EXTRA_TIME_MILLIES");
            mDateSelectionBar.initializeWithDate(timestamp);
        }
        mCurrentTextView = findViewById(R.id.fragment_current_bloodOxygen);
        mHighestTextView = findViewById(R.id.fragment_bloodOxygen_highest);
        mLowestTextView = findViewById(R.id.fragment_bloodOxygen_lowest);
        mAverageTextView = findViewById(R.id.fragment_bloodOxygen_average);
        mLineChart = findViewById(R.id.bloodOxygenFragment_lineChart);
        // The chart is styled once here, before any data arrives, so later updates only have to
        // swap entries.
        BloodOxygenUtility.initOxygenLineChart(requireContext(), mLineChart);
        mAutomatic = findViewById(R.id.bloodOxygen_automatic_detection);
        mManual = findViewById(R.id.bloodOxygen_manual_testing);


        mAutomatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A measurement can only start while the UART binder reports a connection.
                // Otherwise the user just gets a toast.
                if (BHUartBinder.getInstance().isConnected()) {
                    // isDetection true means no measurement is running. Clearing it, disabling the
                    // button and relabelling it as measuring blocks repeat taps until
                    // updateUIBlood restores all three.
                    if (boPresenter.isDetection) {
                        mAutomatic.setText(R.string.detection_measuring);
                        mAutomatic.setClickable(false);
                        boPresenter.isDetection =false;
                        // Sends the hand-measurement request to the device through the shared
                        // BHDataManager.
                        BHDataManager.getInstance().readHandMeasureInfo(5);
                    } else {
                        Toast.makeText(getContext(), R.string.detection_measuring, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Reuses the date-change path so that each time the view appears, data is reloaded for
        // whatever date the bar currently shows.
        onDateSelectionChanged(mDateSelectionBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new presenter is built on every onStart, so the onResume and onPause calls always act
        // on the latest one.
        boPresenter = new BOPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        boPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        boPresenter.onStop();
    }

    // 当日期变化的时候
    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // Guards against date events that arrive before onStart has created the presenter, such as
        // those fired while the date bar is being initialised.
        if (boPresenter != null) {
            boPresenter.onDateChanged(dateBar);
        }
    }

    // 点击了分享
    @Override
    protected void onRightTitleClicked() {
        // Sharing only happens when the host is BloodOxygenActivity. Under any other host the
        // click does nothing.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BloodOxygenActivity) {
            ((BloodOxygenActivity) fragmentActivity).onShareAction();
        }
    }

    // 点击了返回
    @Override
    protected void onLeftTitleClicked() {
        // Sets the global AppUtils.isSpO2 flag before closing the host activity, so code that runs
        // after the return can see it.
        AppUtils.isSpO2 = true;
        mActivity.finish();
    }

    public void updateUIBlood() {
        // Posted to the UI thread so it can be called from a device-callback thread. It re-arms
        // the flag and restores the button's label and clickability.
        runOnUiThread(() -> {
            boPresenter.isDetection = true;
            mAutomatic.setClickable(true);
            mAutomatic.setText(R.string.fragment_heart_rate_automatic_detection);
        });
    }

    // 更新当前血氧
    public void updateCurrentBO(String text, int data) {
        mCurrentTextView.setText(text);
        // A single reading fills the highest, lowest and average items with the same value.
        mHighestTextView.setCommunValue(data);
        mLowestTextView.setCommunValue(data);
        mAverageTextView.setCommunValue(data);
    }

    // 更新血氧线图
    public void updateChartData(ArrayList<Entry> entries) {
        // A null or empty list clears the chart data, which lets the chart fall back to its
        // no-data text instead of keeping old points.
        if (entries == null || entries.size() == 0) {
            mLineChart.setData(null);
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
            return;
        }

        // When a data set already exists, the one built in the else branch is reused and only its
        // entries are replaced, which keeps its styling.
        if (mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0) {

            HeartRateDataSet set1 = (HeartRateDataSet) mLineChart.getData().getDataSetByIndex(0);
            set1.setValues(entries);

            mLineChart.getData().notifyDataChanged();
            mLineChart.notifyDataSetChanged();

        } else {
            ArrayList<ILineDataSet> sets = new ArrayList<>();
            // The LineData wraps the list before the data set is added to it. That is why
            // notifyDataChanged is called after setData below, so the min and max values get
            // recomputed.
            LineData data = new LineData(sets);

            HeartRateDataSet lineDataSet = new HeartRateDataSet(entries, "");
            lineDataSet.setDrawValues(false);

            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);


            lineDataSet.setColors(new int[]{0xff33ffff});
            lineDataSet.setHighLightColor(Color.WHITE);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setCircleRadius(2.5f);
            lineDataSet.setCircleColor(Color.WHITE);
            lineDataSet.setLineWidth(1.2f);
            lineDataSet.setDrawCircleHole(true);
            lineDataSet.setCircleHoleColor(Color.WHITE);
            lineDataSet.setCircleHoleRadius(1.3f);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setDrawFilled(true);


            sets.add(lineDataSet);



            // Setting the data and then notifying makes the chart compute its ranges from the
            // newly added set before the animation draws it.
            mLineChart.setData(data);
            ((LineData) mLineChart.getData()).notifyDataChanged();
        }
        // Both the refresh path and the new-data path replay a 300 ms horizontal animation.
        mLineChart.animateX(300);

    }
}
