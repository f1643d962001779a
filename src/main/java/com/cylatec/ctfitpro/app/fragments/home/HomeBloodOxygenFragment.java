/*
 * Shows the home-page blood oxygen card for the day picked in the date bar: a dial, highest,
 * lowest and average items, and the time of the latest reading. A HomeBOPresenter is built in
 * onStart, started in onResume and stopped in onPause, and each date change is forwarded to it.
 * Results come back through updateCurrentBO. When the card appears, the date bar is reset and the
 * day reloaded before a blood oxygen history read is requested from the device data manager.
 * Tapping the dial opens the detail screen for the same day.
 */
package com.cylatec.ctfitpro.app.fragments.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.MeasureSPOInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.BloodOxygenActivity;
import com.cylatec.ctfitpro.app.fragments.home.presenter.HomeBOPresenter;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import org.litepal.LitePal;

public class HomeBloodOxygenFragment extends BaseFragment implements View.OnClickListener, DateBar.OnDateSelectionChangedListener {

    private CustomView customView;
    private CommunItem communItemHighest,communItemLowest,communItemAverage;
    private TextView latelyTimeTv;
    private DateBar dateSelectionBar;
    private HomeBOPresenter homeBOPresenter;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        dateSelectionBar = findViewById(R.id.bloodOxygenFragment_dateBar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);
        communItemHighest = findViewById(R.id.oxygen_highest);
        communItemLowest = findViewById(R.id.oxygen_lowest);
        communItemAverage = findViewById(R.id.oxygen_average);
        latelyTimeTv = findViewById(R.id.lately_spo2_crate_time);

        customView = findViewById(R.id.home_blood_oxygen_CustomView);
        // The dial starts at 0 until a reading arrives, which matches the empty state that
        // updateCurrentBO sets.
        customView.setCommunal(0);
        customView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_blood_oxygen_CustomView) {
            // The chosen day is passed as epoch milliseconds under the extra key, so the detail
            // screen can open on that day.
            long date = dateSelectionBar.getNowDate().getTime();
            Intent intent = new Intent(mActivity, BloodOxygenActivity.class);
            intent.putExtra("EXTRA_TIME_MILLIES", date);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_blood_oxygen;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new presenter is made on every onStart. onResume calls it without a null check, so it
        // relies on onStart having run first.
        homeBOPresenter = new HomeBOPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        homeBOPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        homeBOPresenter.onStop();
    }

    @Override
    public void onPageSelected() {
        // Only today is reloaded when the page is swiped to, so a past day the user picked is not
        // queried again.
        if (dateSelectionBar.isTodaySelected()) {
            onDateSelectionChanged(dateSelectionBar);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The reset comes before the reload, so the presenter is queried with the bar's reset day
        // rather than the previous selection.
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);

        // 2 = blood oxygen measurement history
        BHDataManager.getInstance().readMearsureHistory(2);
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // The listener can fire before onStart has created the presenter, and the change is
        // ignored in that case.
        if (homeBOPresenter != null) {
            homeBOPresenter.onDateChanged(dateBar);
        }
    }

    public void updateCurrentBO(MeasureSPOInfo spo) {
        if(spo!=null) {
            // Reads the dateFormat column of the first stored ReceiveSettingData row. A value of 0
            // selects year-month-day order and any other value selects day-month-year.
            int timeFormat = LitePal.select("dateFormat").findFirst(ReceiveSettingData.class).dateFormat;
            // A single reading fills all three items, so highest, lowest and average all show the
            // same spo2 value.
            communItemHighest.setCommunValue(spo.spo2);
            communItemLowest.setCommunValue(spo.spo2);
            communItemAverage.setCommunValue(spo.spo2);
            customView.setCommunal(spo.spo2);
            if(timeFormat==0) {
                // Month and day are zero-padded but the hour is not, so hour 9 and minute 5 print
                // as "9:05".
                String time = StringUtils.format("%d-%02d-%02d %d:%02d",spo.year, spo.month, spo.day, spo.hour, spo.minute);
                latelyTimeTv.setText(time);
            }else {
                String time = StringUtils.format("%d-%02d-%02d %d:%02d",spo.day, spo.month ,spo.year,spo.hour, spo.minute);
                latelyTimeTv.setText(time);
            }
        }else{
            // With no reading, every text field falls back to "--" and the dial returns to 0.
            communItemHighest.setCommunValue("--");
            communItemLowest.setCommunValue("--");
            communItemAverage.setCommunValue("--");
            customView.setCommunal(0);
            latelyTimeTv.setText("--");
        }
    }

}
