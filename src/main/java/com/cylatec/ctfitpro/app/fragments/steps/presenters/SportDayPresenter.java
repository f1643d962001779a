/*
 * Drives the daily steps screen from two sources. When today is selected it reads the cached
 * values on BHDataManager and refreshes them as observer notifications arrive. For any other day
 * it runs a query through SportDayQueryHandler, whose callback feeds handleQueryResult. Both paths
 * end in the same three update methods, which push totals, hourly bar entries and exercise info to
 * StepsDayFragment. onDateChanged sets isToday, and the posted runnables read it, so live updates
 * are dropped while a past day is shown. onStart registers the observer and onStop removes it, so
 * the two calls must stay paired.
 */
package com.cylatec.ctfitpro.app.fragments.steps.presenters;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.steps.models.SportDayQueryHandler;
import com.cylatec.ctfitpro.app.fragments.steps.views.StepsDayFragment;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class SportDayPresenter implements ISportPresenter {
    /**
     * Stays false until the first onDateChanged, so observer updates are ignored until a date has
     * been chosen.
     */
    private boolean         isToday;

    private DateBar         dateBar;

    /**
     * Created in the constructor, so it posts to the Looper of the constructing thread; observer
     * callbacks reach the fragment only through it.
     */
    private Handler mHandler;

    private StepsDayFragment mSportDayFragment;

    public SportDayPresenter(StepsDayFragment fragment) {
        mSportDayFragment = fragment;
        mHandler = new Handler();

        init(mSportDayFragment.getContext());
    }
    
    private SportDayQueryHandler mQueryHandler;
    /**
     * The callback routes every past-day query result into handleQueryResult.
     */
    private void init(Context context) {
        mQueryHandler = new SportDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handleQueryResult(result);
                Logger.d(" #### 进入5555");
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }

        // One observer is registered for both steps and exercise info; observeValue tells them
        // apart by key.
        BHDataManager.getInstance().addTodayStepsObserver(mObserver);
        BHDataManager.getInstance().addObserverForTodayExerciseInfo(mObserver);

        // Reads are requested after registering, so changes they cause can reach the observer. No
        // observer is registered here for heart rate.
        BHDataManager.getInstance().readTodayStepsInfo();
        BHDataManager.getInstance().readTodayHeartRateInfo();
        BHDataManager.getInstance().readTodayExerciseInfo();
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
        // Removes both registrations made in onStart, so repeated start/stop cycles do not stack
        // observers.
        BHDataManager.getInstance().removeTodayStepsObserver(mObserver);

        BHDataManager.getInstance().removeObserverForTodayExerciseInfo(mObserver);
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        // Stored before branching because UpdateTodayStepsRunnable and UpdateTodayExerciseRunnable
        // check it later.
        isToday = dateBar.isTodaySelected();
        this.dateBar = dateBar;

        if (isToday) {
            // Today's figures come straight from BHDataManager's fields without a query. If any is
            // null, the totals become zeros, the chart gets null and the exercise view gets null.
            updateSportTotal(BHDataManager.getInstance().todayTotalInfo);
            updateSportSteps(BHDataManager.getInstance().todayStepsInfo);
            updateExercise(BHDataManager.getInstance().todayExerciseInfo);
        } else {
            Date date = dateBar.getSelectedDay();
            // The first argument is the Date's default toString form. The result comes back
            // through the callback set in init.
            mQueryHandler.query(date.toString(), date);
            Logger.d(" #### 进入1");
        }
    }


    private String getDateStr(Date date) {
        CharSequence str = DateFormat.format("yyyy-MM-dd", date);
        return str.toString();
    }

    
    /**
     * Unpacks the list by position: steps, total, exercise. If the result is null, or a cast or
     * index fails, the element that failed and every later one stay null.
     */
    private void handleQueryResult(QueryResult result) {
        BHStepsInfo stepsInfo = null;
        BHTotalSportInfo sportInfo = null;
        BHExerciseInfo exerciseInfo = null;

        if (result != null && result.getResult() != null) {
            try {
                // the result list holds steps, total and exercise info in that order
                ArrayList list = (ArrayList) result.getResult();
                stepsInfo = (BHStepsInfo) list.get(0);
                sportInfo = (BHTotalSportInfo) list.get(1);
                exerciseInfo = (BHExerciseInfo) list.get(2);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // All three updates run even after a failure, so figures from the previously shown day are
        // always overwritten.
        updateSportTotal(sportInfo);
        updateSportSteps(stepsInfo);
        updateExercise(exerciseInfo);
    }

    /**
     * Sends zeros when there is no info. Distance starts in km and goes through kilometer_to_mile
     * only when the user's settings report imperial.
     */
    private void updateSportTotal(BHTotalSportInfo totalStep) {
        float distance = 0;
        int sport = 0;
        int calories = 0;
        if (totalStep != null) {
            sport = totalStep.todaySteps;
            calories = totalStep.todayCalories;
            distance = totalStep.getDistanceInKm();
            if (BHDataManager.getInstance().userInfoExtension.isImperial()) distance = (float) PickerOptionsUtils.kilometer_to_mile(distance);
        }
        mSportDayFragment.updateSportTotal(distance, sport, calories);
    }

    private void updateSportSteps(BHStepsInfo stepsInfo) {
        // A null info sends null chart data, while an info whose hour array is null gives an empty
        // list.
        if (stepsInfo == null) {
            mSportDayFragment.updateChartData(null);
        } else {
            mSportDayFragment.updateChartData(generateBarEntries(stepsInfo.getHourStepsArray()));
        }
    }

    private void updateExercise(BHExerciseInfo exerciseInfo) {
        mSportDayFragment.updateExercise(exerciseInfo);
    }

    /**
     * One bar per array slot, with the slot index as x; {0, 120, 45} gives bars at x = 0, 1, 2
     * with heights 0, 120 and 45.
     */
    private ArrayList<BarEntry> generateBarEntries(int[] stepsArray) {
        if (stepsArray == null) {
            return new ArrayList<>();
        }

        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < stepsArray.length; ++i) {
            entries.add(new BarEntry(i, stepsArray[i]));
        }
        return entries;
    }

    private ArrayList<BarEntry> generateBarEntries() {
        int[] entries = new int[]{108,504,201,0,0,0,0,0,0,0,0,15,30,1000,620,487,2000,1080,2078,15,0,0,0,0};
        ArrayList<BarEntry> barEntries = new ArrayList<>();

        for (int i = 0; i < 24; ++i) {
            barEntries.add(new BarEntry(i, entries[i]));
        }
        return barEntries;
    }


    private BHExerciseInfo getInfo() {
        BHExerciseInfo bhExerciseInfo = new BHExerciseInfo();
        bhExerciseInfo.year = 2020;
        bhExerciseInfo.month = 6;
        bhExerciseInfo.day = 5;
        bhExerciseInfo.exerciseLength = 1;

        BHExerciseItem item = new BHExerciseItem();
        item.year = 2020;
        item.month = 6;
        item.day = 5;
        item.exerciseStartTime = 448;
        item.exerciseEndTime = 454;
        item.exerciseDistance = 0;
        item.exerciseCalories = 0;
        item.averHeart = 85;
        item.averSPM = 0;
        item.maxSPM = 0;
        item.maxHeart = 105;
        item.exerciseSteps = 28;
        item.exerciseMode = 1;
        item.exerciseHearts = new int[]{72,86,104,82,75,98};

        bhExerciseInfo.exerciseItems = new BHExerciseItem[]{item};

        return bhExerciseInfo;
    }


    /**
     * Acts only on the did-change kind carried in s1, and only for the steps and exercise keys in
     * s. The posted runnables re-read BHDataManager and ignore the notification's value o.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object o, String s, String s1) {
            if (s1.equals("com.davergame.util.jkvo.kvo.did.change")) {
                if (s.equals("BHDataManager:todayStepsInfo_pro")) {
                    mHandler.post(new UpdateTodayStepsRunnable());
                } else if (s.equals("ExerciseInfo_pro")) {
                    mHandler.post(new UpdateTodayExerciseRunnable());
                }
            }
        }
    };

    /**
     * Refreshes only the hourly chart, not the totals, and does nothing if another day has been
     * selected since the notification.
     */
    private class UpdateTodayStepsRunnable implements Runnable {
        @Override
        public void run() {
            if (isToday) {
                updateSportSteps(BHDataManager.getInstance().todayStepsInfo);
            }
        }
    }

    /**
     * Refreshes exercise info only while today is selected.
     */
    private class UpdateTodayExerciseRunnable implements Runnable {
        @Override
        public void run() {
            if (isToday) {
                updateExercise(BHDataManager.getInstance().todayExerciseInfo);
            }
        }
    }
}
