/*
 * Shows the step count, calories and distance for the day chosen in the DateBar, and offers a
 * picker for the daily step goal. For today the figures come from the data manager's
 * todayTotalInfo and from "BHDataManager:todayTotalInfo_pro" notifications. For a past day a
 * worker thread reads and parses a "SportTotal" record from SQLite. Both paths end in
 * setSportData, which updates the views on the UI thread and keeps currSteps and distance for
 * later redraws. The goal is the goalSteps column read through LitePal; it is reread when the page
 * is selected and when the view appears, and the picker is rebuilt whenever it changes. Observers
 * and the date-change receiver are added in onResume and removed in onPause, so those two methods
 * must stay paired.
 */
package com.cylatec.ctfitpro.app.fragments.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.steps.views.StepsDayActivity;
import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;
import com.cylatec.ctfitpro.app.util.DialogUtil;
import com.cylatec.ctfitpro.app.widgets.CommunItem;
import com.cylatec.ctfitpro.app.widgets.CustomView;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Locale;

import org.litepal.LitePal;

public class HomeStepsFragment extends BaseFragment implements View.OnClickListener, DateBar.OnDateSelectionChangedListener, JKVObserver{
    /**
     * Lets the first onPageSelected call skip the goal reread and data reload; every call clears
     * it at the end.
     */
    private boolean mFirstSelected = true;

    private int currSteps;
    private int targetSteps;
    /**
     * Always held in kilometres; refreshView and setSportData convert it to miles only for
     * display.
     */
    private float distance;

    private DateBar dateSelectionBar;

    private CustomView customView;
    private ImageButton imageButton;
    private CommunItem calorieValue, stepsValue, distanceValue;

    private OptionsPickerView stepsPickerView;
    /**
     * On a matching date-change broadcast, resets the bar and reloads the figures for the date it
     * now shows.
     */
    private  BroadcastReceiver dateChangedReceiver = new  BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && action.equals("com.zaltator.manager.ctfitpro_ACTION_NOTIFY_DATE_CHANGED")) {
                dateSelectionBar.reset();
                onDateSelectionChanged(dateSelectionBar);
            }
        }
    };
    /**
     * Picker wheel entries as strings; a wheel index from the picker is looked up here, so the
     * list must match what setNPicker was given.
     */
    private ArrayList<String> targetStepsList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_steps;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        dateSelectionBar = findViewById(R.id.stepsFragment_dateBar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);
        customView = findViewById(R.id.home_steps_CustomView);

        imageButton = findViewById(R.id.target_steps_button);
        imageButton.setOnClickListener(this);

        calorieValue = findViewById(R.id.home_steps_CommunItem_calorie);
        stepsValue = findViewById(R.id.home_steps_CommunItem_steps);
        distanceValue = findViewById(R.id.home_steps_CommunItem_distance);
        // Reads only the goalSteps column of the first ReceiveSettingData row; the view starts at
        // zero steps against that goal.
        ReceiveSettingData entity = LitePal.select("goalSteps").findFirst(ReceiveSettingData.class);
        targetSteps = entity.goalSteps;
        customView.setSteps(0, targetSteps);

        customView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dateSelectionBar.reset();
    }

    @Override
    public void receivedNotification(String key, Object value) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_steps_CustomView:
                long todayTimeMillies = 0 ;
                // The selected date's time in milliseconds is what StepsDayActivity receives under
                // EXTRA_TIME_MILLIES.
                todayTimeMillies = dateSelectionBar.getNowDate().getTime();
                Intent intent = new Intent(mActivity, StepsDayActivity.class);
                intent.putExtra("EXTRA_TIME_MILLIES", todayTimeMillies);
                startActivity(intent);
                break;
            case R.id.target_steps_button:
                // stepsPickerView is built by showPickerStepsView, which onStart calls, so it
                // exists once the fragment has started.
                stepsPickerView.show();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refilled on each start before the picker is rebuilt, so the new picker gets the fresh
        // list.
        targetStepsList = PickerOptionsUtils.createNumberOptions(3000,30000,500);
        showPickerStepsView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
        // Each observer added here is removed in onPause; observeValue acts only on the
        // todayTotalInfo key.
        getDataManager().addObserverForKey(this, "BHDataManager:todayTotalInfo_pro");
        getDataManager().addObserverForKey(this, "SleepAction_pro");
        // Registered here and unregistered in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        requireContext().registerReceiver(dateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());
    }

    @Override
    public void onPageSelected() {

        if (!mFirstSelected) {

            ReceiveSettingData entity = LitePal.select("goalSteps").findFirst(ReceiveSettingData.class);
            // The picker is rebuilt only when the stored goal differs, so its unit text and
            // default selection match the new goal.
            if ((targetSteps != entity.goalSteps)) {
                targetSteps = entity.goalSteps;
                showPickerStepsView();
            }

        }

        // Only today's figures can change while the page is hidden, so a past day is not reloaded.
        if (!mFirstSelected && dateSelectionBar.isTodaySelected()) {
            onDateSelectionChanged(dateSelectionBar);
        }

        mFirstSelected = false;
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Same goal sync as onPageSelected; after it, the bar is reset, the figures for the shown
        // date are reloaded, and readSportData is called on the data manager singleton.
        ReceiveSettingData entity = LitePal.select("goalSteps").findFirst(ReceiveSettingData.class);
        if (targetSteps != entity.goalSteps){
            targetSteps = entity.goalSteps;
            showPickerStepsView();
        }
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);
        BHDataManager.getInstance().readSportData();
    }

    @Override
    public void onPause() {
        super.onPause();
        getDataManager().removeObserver(this, "BHDataManager:todayTotalInfo_pro");
        getDataManager().removeObserver(this, "SleepAction_pro");
        requireContext().unregisterReceiver(dateChangedReceiver);
    }

    /**
     * Redraws only the distance item from the stored kilometre value, so a unit change made
     * elsewhere shows when onResume calls this.
     */
    public void refreshView(){

        float shownDistance = distance;
        if (getDataManager().userInfoExtension.isImperial()) {
            distanceValue.setCommunTitle(R.string.unit_mile);
            shownDistance = (float) PickerOptionsUtils.kilometer_to_mile(distance);
        } else {
            distanceValue.setCommunTitle(R.string.unit_km);
        }

        distanceValue.setCommunValue( String.format(Locale.getDefault(), "%.2f", shownDistance));
    }

    @Override
    public void onDateSelectionChanged(final DateBar dateBar) {
        if (dateBar.isTodaySelected()) {
            // Today is served from the in-memory todayTotalInfo, with no database read.
            setSportData(getDataManager().todayTotalInfo);
        } else {
            // The database read runs off the UI thread; setSportData moves the view updates back
            // onto it.
            new Thread(() -> {
                String dateStr = BHSQLiteOpenHelper.formatDateStr(dateBar.getNowDate().getTime());
                byte[] data = BHSQLiteOpenHelper.getInstance(getContext()).readSportInfo(dateStr, "SportTotal");

                // No stored record for that day shows zeros.
                if(data == null) {
                    setSportData(null);
                } else {
                    BHTotalSportInfo sportInfo = new BHTotalSportInfo();
                    sportInfo.parseWithBytes(data);
                    setSportData(sportInfo);
                }
            }).start();
        }
    }

    /**
     * Builds a new picker on each call and replaces the previous reference; the unit text and
     * default selection use targetSteps as it is at build time.
     */
    private void showPickerStepsView(){

        // The default selection assumes index i holds 3000 + 500*i steps, e.g. a goal of 8000
        // selects (8000-3000)/500 = 10.
        stepsPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the wheel index into targetStepsList, parsed back to an int.
                int steps = Integer.parseInt(targetStepsList.get(options1));
                ReceiveSettingData entity = LitePal.select("goalSteps").findFirst(ReceiveSettingData.class);
                int saveSteps = entity.goalSteps;
                // Picking the goal already stored does nothing, so there is no database write or
                // device write.
                if (saveSteps == steps) return;
                customView.setSteps(currSteps, steps);
                targetSteps = steps;

                // updateAll with no conditions writes the set goalSteps to every
                // ReceiveSettingData row.
                ReceiveSettingData receiveSettingData = new ReceiveSettingData();
                receiveSettingData.goalSteps = steps;
                receiveSettingData.updateAll();
                BHDataManager.getInstance().writeUserSreachInfo();//设置目标，写入手表

            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                        // Shows the entry under the wheel as it scrolls, followed by the steps
                        // unit string.
                        String numberStr = targetStepsList.get(options1);
                        numberStr = numberStr + getString(R.string.unit_steps);
                        stepsPickerView.getTextView().setText(numberStr);
                    }
                })
                .setUnitText(targetSteps + getString(R.string.unit_steps))
                .setTitleText(getString(R.string.settings_sports_steps_goal))
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setSelectOptions((targetSteps -3000)/500)//默认选中项
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true) //切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间的label,默认false
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .setItemVisibleCount(3) //设置条目数
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        DialogUtil.dialogBottom(stepsPickerView);


        // One wheel whose entries are the strings in targetStepsList.
        stepsPickerView.setNPicker(targetStepsList);
    }

    /**
     * Takes Object because observer values are passed straight in; any non-null value is cast to
     * BHTotalSportInfo, and null shows zeros.
     */
    private void setSportData(final Object object) {

        // Callers include the SQLite worker thread and observer callbacks, so every view change is
        // posted to the UI thread.
        runOnUiThread(() -> {

            if (object != null) {
                BHTotalSportInfo sportInfo = (BHTotalSportInfo) object;

                int calorie = sportInfo.todayCalories;
                currSteps = sportInfo.todaySteps;
                // The view is redrawn against the current goal each time new figures arrive.
                customView.setSteps(currSteps, targetSteps);

                // Distance is in kilometres and converted to miles here only for imperial users.
                // The field keeps the kilometre value.
                distance = sportInfo.getDistanceInKm();
                float shownDistance = distance;
                if (getDataManager().userInfoExtension.isImperial()) {
                    distanceValue.setCommunTitle(R.string.unit_mile);
                    shownDistance = (float) PickerOptionsUtils.kilometer_to_mile(distance);
                } else {
                    distanceValue.setCommunTitle(R.string.unit_km);
                }


                calorieValue.setCommunValue(Integer.toString(calorie));
                stepsValue.setCommunValue(Integer.toString(currSteps));
                distanceValue.setCommunValue(String.format(Locale.getDefault(), "%.2f", shownDistance));

            } else {

                // The fields are cleared too, so a later refreshView or goal change also shows
                // zero.
                currSteps = 0;
                distance = 0;
                customView.setSteps(currSteps, targetSteps);

                calorieValue.setCommunValue(Integer.toString(0));
                stepsValue.setCommunValue(Integer.toString(currSteps));
                distanceValue.setCommunValue(String.format(Locale.getDefault(), "%.2f", distance));
            }
        });

    }

    @Override
    public void observeValue(Object object, String key, String event) {
        // Only a did-change event for todayTotalInfo is used, and only while today is selected, so
        // a past day on screen is not overwritten by live data.
        if(event.equals("com.davergame.util.jkvo.kvo.did.change")){
            if(key.equals("BHDataManager:todayTotalInfo_pro")) {
                if (dateSelectionBar.isTodaySelected()) {
                    setSportData(object);
                }
            }
        }
    }
}
