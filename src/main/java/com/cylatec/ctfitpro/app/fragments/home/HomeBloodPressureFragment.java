/*
 * Shows the home-page blood pressure card for the day picked in the date bar: a dial, high and low
 * items, and the time of the latest reading. A HomeBPPresenter is created in onStart, started and
 * stopped with onResume and onPause, and each date change is passed to it. Readings return through
 * updateCurrentBP. When the card appears, the date bar is reset and the day reloaded, then a blood
 * pressure history read is requested. Tapping the dial opens the blood pressure detail screen on
 * the selected day.
 */
package com.cylatec.ctfitpro.app.fragments.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.MeasureBloodInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.BloodPressureActivity;
import com.cylatec.ctfitpro.app.fragments.home.presenter.HomeBPPresenter;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import org.litepal.LitePal;

public class HomeBloodPressureFragment extends BaseFragment implements View.OnClickListener, DateBar.OnDateSelectionChangedListener {

    private CustomView customView;
    private CommunItem communItemHight,communItemLow;
    private TextView layteTimeTv;
    private DateBar dateSelectionBar;
    private HomeBPPresenter homeBPPresenter;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        dateSelectionBar = findViewById(R.id.bloodPressureFragment_dateBar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);
        customView = findViewById(R.id.home_blood_pressure_CustomView);
        communItemHight = findViewById(R.id.home_blood_pressure_hight);
        communItemLow = findViewById(R.id.home_blood_pressure_low);
        layteTimeTv = findViewById(R.id.lately_bp_crate_time);
        // The dial shows 0 until a reading arrives, the same value used for the empty state.
        customView.setCommunal(0);
        customView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_blood_pressure_CustomView) {
            // The selected day travels as epoch milliseconds in the extra, so the detail screen
            // starts on it.
            long date = dateSelectionBar.getNowDate().getTime();
            Intent intent = new Intent(mActivity, BloodPressureActivity.class);
            intent.putExtra("EXTRA_TIME_MILLIES", date);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_blood_pressure;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is rebuilt on each onStart. onResume uses it unguarded, so it depends on
        // onStart running before it.
        homeBPPresenter = new HomeBPPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        homeBPPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        homeBPPresenter.onStop();
    }

    @Override
    public void onPageSelected() {
        // Swiping to the page reloads only when today is selected, so a chosen past day is left as
        // it is.
        if (dateSelectionBar.isTodaySelected()) {
            onDateSelectionChanged(dateSelectionBar);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The bar is reset before the reload so the presenter receives the reset day.
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);

        // 3 = blood pressure measurement history
        BHDataManager.getInstance().readMearsureHistory(3);
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // This is ignored until onStart has created the presenter.
        if (homeBPPresenter != null) {
            homeBPPresenter.onDateChanged(dateBar);
        }
    }

    public void updateCurrentBP(MeasureBloodInfo info) {
        if(info!=null) {
            // dateFormat comes from the first stored ReceiveSettingData row. A value of 0 gives
            // year-month-day order and any other value gives day-month-year.
            int timeFormat = LitePal.select("dateFormat").findFirst(ReceiveSettingData.class).dateFormat;
            communItemHight.setCommunValue(info.bloodMax);
            communItemLow.setCommunValue(info.bloodMin);
            // The dial shows only bloodMax, while the two items show the higher and lower values
            // separately.
            customView.setCommunal(info.bloodMax);
            if(timeFormat==0) {
                String time = StringUtils.format("%d-%02d-%02d %d:%02d",info.year, info.month, info.day, info.hour, info.minute);
                layteTimeTv.setText(time);
            }else {
                // In day-first order the day prints unpadded and the month padded, so hour 9 and
                // minute 5 end as "9:05".
                String time = StringUtils.format("%d-%02d-%02d %d:%02d",info.day, info.month ,info.year,info.hour, info.minute);
                layteTimeTv.setText(time);
            }
        }else{
            // With no reading, both items and the time show "--" and the dial resets to 0.
            communItemHight.setCommunValue("--");
            communItemLow.setCommunValue("--");
            customView.setCommunal(0);
            layteTimeTv.setText("--");
        }
    }
}
