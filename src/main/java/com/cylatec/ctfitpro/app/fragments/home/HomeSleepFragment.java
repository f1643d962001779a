/*
 * Shows the home-page sleep card: a dial with total hours and the start-end span, plus light, deep
 * and total items for the day picked in the date bar. A SleepDayPresenter is created in onStart
 * with this fragment as its ISleepDayView, started and stopped with onResume and onPause, and
 * given each date change. The presenter reports back through the update callbacks, and the wake
 * and chart callbacks are left empty. When the card appears, today's sleep info is requested at
 * once, while the bar reset and reload run 800 ms later.
 */
package com.cylatec.ctfitpro.app.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.SleepDayPresenter;
import com.cylatec.ctfitpro.app.fragments.sleep.views.ISleepDayView;
import com.cylatec.ctfitpro.app.fragments.sleep.views.SleepDayActivity;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class HomeSleepFragment extends BaseFragment implements View.OnClickListener, DateBar.OnDateSelectionChangedListener, ISleepDayView {

    private CustomView customView;
    private CommunItem lightValue;
    private CommunItem deepValue;
    private CommunItem tatalValue;
    private DateBar dateSelectionBar;
    private SleepDayPresenter mSleepDayPresenter;
    private String mHourUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This suffix is appended to every hour figure below, so 7.5 hours shows as "7.5h".
        mHourUnit = "h";
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        dateSelectionBar = findViewById(R.id.sleepFragment_dateBar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);
        customView = findViewById(R.id.home_sleep_CustomView);
        lightValue = findViewById(R.id.home_sleep_CommunItem_light);
        deepValue = findViewById(R.id.home_sleep_CommunItem_deep);
        tatalValue = findViewById(R.id.home_sleep_CommunItem_total);
        // Zero hours and a placeholder span are shown until the presenter reports a period.
        customView.setSleep(0,"00:00-00:00");
        customView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is rebuilt on every onStart, and the update methods below receive its
        // results.
        mSleepDayPresenter = new SleepDayPresenter(getContext(), this, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_sleep_CustomView) {
            // The selected day is sent as epoch milliseconds, so the detail screen opens on it.
            long date = dateSelectionBar.getNowDate().getTime();
            Intent intent = new Intent(mActivity, SleepDayActivity.class);
            intent.putExtra("EXTRA_TIME_MILLIES", date);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_sleep;
    }

    @Override
    public void onPageSelected() {
        // A page swipe reloads only when today is selected, so a chosen past day stays as it is.
        if (dateSelectionBar.isTodaySelected()) {
            onDateSelectionChanged(dateSelectionBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the presenter is created only in onStart.
        if(mSleepDayPresenter!=null){
            mSleepDayPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mSleepDayPresenter!=null){
            mSleepDayPresenter.onStop();
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The reset and reload are posted on the content view to run 800 ms later. The sleep read
        // below is issued immediately, so it is always requested before the reload runs.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dateSelectionBar.reset();
                onDateSelectionChanged(dateSelectionBar);
            }
        },800);

        BHDataManager.getInstance().readTodaySleepInfo();

    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // This is skipped until onStart has created the presenter.
        if (mSleepDayPresenter != null) {
            mSleepDayPresenter.onDateChanged(dateBar);
        }
    }

    @Override
    public void updateSleepPeriod(int startHour, int startMin, int endHour, int endMin, int totalCount) {
        // Both ends of the span go through BHTimeSystem's 24-hour formatter.
        String start = BHTimeSystem.getInstance().format24HourTimeStr(startHour, startMin);
        String end = BHTimeSystem.getInstance().format24HourTimeStr(endHour, endMin);
        // The count is divided by 60, so 450 becomes 7.5 hours. The same figure feeds both the
        // dial and the total item.
        float totalHour = totalCount / 60.0F;
        // Joins the two times with a dash, giving "start-end" for the dial's label.
        String startend = StringUtils.format("%s%s%s",start,"-",end);
        customView.setSleep(totalHour,startend);
        // One decimal place is kept, so 7.5 hours shows as "7.5h".
        tatalValue.setCommunValue(StringUtils.format("%.1f%s", totalHour, mHourUnit));
    }

    @Override
    public void updateDeepSleep(int minutes) {
        // Minutes are converted to hours with one decimal place, so 90 minutes shows as "1.5h".
        deepValue.setCommunValue(StringUtils.format("%.1f%s",minutes/60F,mHourUnit));
    }

    @Override
    public void updateLightSleep(int minutes) {
        // Same conversion as for deep sleep: 90 minutes shows as "1.5h".
        lightValue.setCommunValue(StringUtils.format("%.1f%s",minutes/60F,mHourUnit));
    }

    @Override
    public void updateWakeSleep(int minutes) {

    }

    @Override
    public void updateHrChartData(ArrayList<Entry> values) {

    }

    @Override
    public void updateChartData(ArrayList<BarEntry> values) {

    }
}
