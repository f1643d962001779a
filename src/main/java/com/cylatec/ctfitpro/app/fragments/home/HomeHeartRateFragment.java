/*
 * Shows the home-page heart rate card: a dial with the latest value, plus average and highest
 * items for the day picked in the date bar. An HRDayPresenter is created in onStart with this
 * fragment as its view, started and stopped with onResume and onPause, and fed every date change.
 * Its results arrive through the IHeartRateDayView callbacks, and the chart and lowest-value
 * callbacks are left empty. When the card appears, the bar is reset, the day reloaded, and today's
 * heart rate info is requested from the device data manager.
 */
package com.cylatec.ctfitpro.app.fragments.home;

import android.content.Intent;
import android.view.View;

import com.zaltator.protocol.core.BHDataManager;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.heartrate.presenter.HRDayPresenter;
import com.cylatec.ctfitpro.app.fragments.heartrate.views.HeartRateActivity;
import com.cylatec.ctfitpro.app.fragments.heartrate.views.IHeartRateDayView;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class HomeHeartRateFragment extends BaseFragment implements View.OnClickListener, DateBar.OnDateSelectionChangedListener, IHeartRateDayView {

    private CustomView customView;
    private CommunItem mAverageValue,mHighestValue;
    private DateBar dateSelectionBar;
    private HRDayPresenter mPresenter;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        dateSelectionBar = findViewById(R.id.heartRateFragment_dateBar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);
        customView = findViewById(R.id.home_heart_rate_CustomView);
        mAverageValue = findViewById(R.id.home_heart_rate_CommunItem_average);
        mHighestValue = findViewById(R.id.home_heart_rate_CommunItem_highest);
        customView.setCommunal(0);
        // Tapping the dial is handled by onClick, which opens the detail screen.
        customView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_heart_rate_CustomView) {
            // Epoch milliseconds of the selected day go into the extra, so the detail screen opens
            // on that day.
            long date = dateSelectionBar.getNowDate().getTime();
            Intent intent = new Intent(mActivity, HeartRateActivity.class);
            intent.putExtra("EXTRA_TIME_MILLIES", date);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_heartrate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is passed as the IHeartRateDayView, so the presenter's results land in the
        // update methods below.
        mPresenter = new HRDayPresenter(getContext(), this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the presenter exists only after onStart.
        if(mPresenter!=null){
            mPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mPresenter!=null){
            mPresenter.onStop();
        }
    }

    @Override
    public void onPageSelected() {
        // Only today is refreshed on a page swipe, and a past selection is not queried again.
        if (dateSelectionBar.isTodaySelected()) {
            onDateSelectionChanged(dateSelectionBar);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Resetting first makes the reload below use the bar's reset day.
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);

        BHDataManager.getInstance().readTodayHeartRateInfo();
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // Date changes that arrive before onStart has built the presenter are dropped.
        if (mPresenter != null) {
            mPresenter.onDateChanged(dateBar);
        }
    }

    @Override
    public void updateChartData(ArrayList<Entry> values) {
    }

    @Override
    public void updateLowestHR(int min, String tip) {
    }

    @Override
    public void updateHighestHR(int max, String tip) {
        // Only the value is shown, and tip is not used on the card.
        mHighestValue.setCommunValue(max);
    }

    @Override
    public void updateAverageHR(int avg) {
        mAverageValue.setCommunValue(avg);
    }

    @Override
    public void updateLastHR(int value) {
        // The last reading drives the dial, which was set to 0 in onViewCreated.
        customView.setCommunal(value);
    }
}
