/*
 * Shows the blood pressure screen: a date bar, the current reading, highest and lowest values, a
 * two-line chart, and a button that starts a manual measurement on the connected device. A fresh
 * BPPresenter is built in each onStart, registered with the data manager in onResume and
 * unregistered in onPause, and date changes are forwarded to it. The presenter calls back into
 * updateCurrentBP, updateBloodData and updateUIBlood. The measuring state is shared through the
 * presenter's public isDetection flag, and the presenter reaches the chart directly through
 * mLineChart.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure.views;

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
import com.cylatec.ctfitpro.app.fragments.bloodpressure.BloodPressureActivity;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.DetectionUtility;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.presenter.BPPresenter;
import com.cylatec.ctfitpro.app.fragments.heartrate.HeartRateDataSet;
import com.cylatec.ctfitpro.app.util.AppUtils;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class BloodPressureFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener {
	private DateBar mDateSelectionBar;
	private TextView mCurrentTextView;
	private CommunItem mHighestTextView;
	private CommunItem mLowestTextView;
	/**
	 * Public because the presenter reinitialises this chart through DetectionUtility before it
	 * redraws live data.
	 */
	public LineChart mLineChart;
	private Button mAutomatic;
	private Button mManual;
	private BPPresenter bpPresenter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_blood_pressure;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		mDateSelectionBar = (DateBar) findViewById(R.id.bloodPressureFragment_dateBar);
		mDateSelectionBar.setOnDateSelectionChangedListener(this);

		// An optional start date comes in as milliseconds under "EXTRA_TIME_MILLIES"; without
		// arguments, the date bar keeps its own default selection.
		if (getArguments() != null) {
			long time = getArguments().getLong("EXTRA_TIME_MILLIES");
			mDateSelectionBar.initializeWithDate(time);
		}

		mCurrentTextView = (TextView) findViewById(R.id.fragment_current_bloodPressure);
		mHighestTextView = (CommunItem) findViewById(R.id.fragment_bloodPressure_highest);
		mLowestTextView = (CommunItem) findViewById(R.id.fragment_bloodPressure_lowest);
		mLineChart = (LineChart) findViewById(R.id.bloodPressureFragment_lineChart);
		// The chart is configured once here, before any data is set by updateBloodData.
		DetectionUtility.initBloodLineChar(requireContext(),mLineChart);

		mAutomatic = (Button) findViewById(R.id.bloodPressure_automatic_detection);
		mAutomatic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A request is sent only when the device is connected and no measurement is
				// running. The button then stays unclickable until updateUIBlood or
				// updateBloodData makes it clickable again.
				if (BHUartBinder.getInstance().isConnected()) {
					//测量
					if (bpPresenter.isDetection) {
						mAutomatic.setText(R.string.detection_measuring);
						mAutomatic.setClickable(false);
						bpPresenter.isDetection = false;
						BHDataManager.getInstance().readHandMeasureInfo(6);
					} else {
						Toast.makeText(getContext(),R.string.detection_measuring, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getContext(),R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mManual = (Button) findViewById(R.id.bloodPressure_manual_testing);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new presenter is created on every start, so isToday and isDetection go back to their
		// initial values. Date changes that arrive before the first start are dropped by the null
		// check in onDateSelectionChanged.
		bpPresenter = new BPPresenter(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Observer registration follows the resume/pause pair, so no updates reach the presenter
		// while the fragment is paused.
		bpPresenter.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		bpPresenter.onStop();
	}

	@Override
	protected void onViewAppeared() {
		super.onViewAppeared();
		// Replays the date bar's current selection so the presenter loads data each time the view
		// appears.
		onDateSelectionChanged(mDateSelectionBar);
	}

	@Override
	public void onDateSelectionChanged(DateBar dateBar) {
		if (bpPresenter != null) {
			bpPresenter.onDateChanged(dateBar);
		}
	}

	@Override
	protected void onRightTitleClicked() {
		FragmentActivity activity = getActivity();
		if(activity instanceof BloodPressureActivity){
			BloodPressureActivity bloodPressureActivity = (BloodPressureActivity)activity;
			bloodPressureActivity.onShareAction();
		}
	}

	@Override
	protected void onLeftTitleClicked() {
		AppUtils.isBP = true;
		mActivity.finish();
	}

	public void updateUIBlood(){
		// Posted to the UI thread because the presenter calls this straight from its data-manager
		// observer.
		runOnUiThread(() -> {
			bpPresenter.isDetection = true;
			mAutomatic.setClickable(true);
			mAutomatic.setText(R.string.fragment_heart_rate_automatic_detection);
		});
	}

	public void updateCurrentBP(String currentBP,int hing,int low){
		mCurrentTextView.setText(currentBP);
		mHighestTextView.setCommunValue(hing);
		mLowestTextView.setCommunValue(low);
	}

	/**
	 * Makes the measure button clickable again on every redraw, then either clears the chart,
	 * updates the data sets already present, or builds new ones.
	 */
	public void updateBloodData(ArrayList<Entry> highBP,ArrayList<Entry> lowBP){
		mAutomatic.setClickable(true);
		mAutomatic.setText(R.string.fragment_heart_rate_automatic_detection);
		// A null or empty high series clears the chart data and forces a redraw rather than
		// leaving stale lines.
		if (highBP == null || highBP.size() == 0) {
			mLineChart.setData(null);
			mLineChart.notifyDataSetChanged();
			mLineChart.invalidate();
			return;
		}
		// Reuses the existing data sets: index 0 takes the high series and index 1 takes the low
		// series, matching the order in which they are added below. Each set's bounds are
		// recomputed before the chart is notified.
		if (mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0) {
			HeartRateDataSet set = ((HeartRateDataSet) ((LineData)mLineChart.getData()).getDataSetByIndex(0) )  ;
			set.setValues(highBP);
			(( LineData)mLineChart.getData()).notifyDataChanged();
			mLineChart.notifyDataSetChanged();
			set = ((HeartRateDataSet) ((LineData)mLineChart.getData()).getDataSetByIndex(1) )  ;
			set.setValues(lowBP);
			( (LineData)mLineChart.getData()).notifyDataChanged();
			mLineChart.notifyDataSetChanged();

		} else {

			// The LineData wraps this list before the sets are added to it, so notifyDataChanged
			// after setData recomputes the bounds from the filled list.
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

			LineData data = new LineData(dataSets);

			// The high and low sets get identical styling: cubic curves, filled areas, white value
			// text and hollow circles.
			HeartRateDataSet set = new HeartRateDataSet(highBP,"");
			set.setDrawValues(true);
			set.setValueTextColor(Color.WHITE);
			set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			int[] color = new int[]{Color.argb(255, 51, 255, 255)};
			set.setColors(new int[]{color[0]});
			set.setHighLightColor(Color.WHITE);
			set.setDrawCircles(true);
			set.setCircleRadius(2.5f);
			int colrecircle = getColor(R.color.writeColor);
			set.setCircleColor(colrecircle);
			set.setLineWidth(1.2f);
			set.setDrawCircleHole(true);
			set.setCircleHoleColor(Color.WHITE);
			set.setCircleHoleRadius(1.3f);
			set.setValueTextSize(9.0f);
			set.setDrawFilled(true);
			dataSets.add(set);

			set = new HeartRateDataSet(lowBP,"");
			set.setDrawValues(true);
			set.setValueTextColor(Color.WHITE);
			set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			color = new int[]{Color.argb(255, 51, 255, 255)};
			set.setColors(new int[]{color[0]});
			set.setHighLightColor(Color.WHITE);
			set.setDrawCircles(true);
			set.setCircleRadius(2.5f);
			colrecircle = getColor(R.color.writeColor);
			set.setCircleColor(colrecircle);
			set.setLineWidth(1.2f);
			set.setDrawCircleHole(true);
			set.setCircleHoleColor(Color.WHITE);
			set.setCircleHoleRadius(1.3f);
			set.setValueTextSize(9.0f);
			set.setDrawFilled(true);
			dataSets.add(set);

			mLineChart.setData(data);
			((LineData)mLineChart.getData()).notifyDataChanged();
		}
		// Every redraw, whether the sets were reused or newly built, animates along the X axis
		// over 300 ms.
		mLineChart.animateX(300);
	}

}
