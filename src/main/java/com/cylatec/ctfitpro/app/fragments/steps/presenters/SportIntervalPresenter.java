/*
 * Shared base for the week, month and year presenters. Each subclass builds a query handler in
 * init whose callback calls handleQueryResult. That method casts the result to a list of
 * SportShortModel and passes it to onResult. onResult sums the valid entries, averages over those
 * only, counts entries that reach the stored step goal, and sends totals, averages, that count and
 * one distance bar per entry to ISportIntervalView. Exercise statistics take a separate path from
 * ExerciseQueryHelper straight to the view.
 */
package com.cylatec.ctfitpro.app.fragments.steps.presenters;

import android.content.Context;

import com.zaltator.protocol.data.ReceiveSettingData;
import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseQueryHelper;
import com.cylatec.ctfitpro.app.fragments.steps.models.SportShortModel;
import com.cylatec.ctfitpro.app.fragments.steps.views.ISportIntervalView;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

import org.litepal.LitePal;

public abstract class SportIntervalPresenter implements ISportPresenter {
    ISportIntervalView mIntervalView;
    ExerciseQueryHelper mExerciseQueryHelper;

    SportIntervalPresenter(Context context, ISportIntervalView intervalView) {
        mIntervalView = intervalView;
        // init is overridable and runs here, before subclass field initializers. Subclasses assign
        // their query handler inside init, so adding an initializer to that field would reset it
        // to null.
        init(context);
    }

    protected void init(Context context) {
        mExerciseQueryHelper = new ExerciseQueryHelper(context);
        mExerciseQueryHelper.setStatisticResultListener(new ExerciseQueryHelper.OnStatisticResultListener() {
            @Override
            public void onStatisticResult(ExerciseQueryHelper.StatisticResult result) {
                mIntervalView.updateExerciseStatistics(result);
            }
        });
    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onStop();

    @Override
    public abstract void onDateChanged(DateBar dateBar);

    /**
     * If the result is not an ArrayList, the cast fails, is caught and treated as null. Element
     * types are checked only when onResult reads the items.
     */
    void handleQueryResult(QueryResult result) {
        ArrayList<SportShortModel> short_list = null;
        if (result != null && result.getResult() != null) {
            try {
                short_list = (ArrayList<SportShortModel>) result.getResult();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        onResult(short_list);
    }

    void onResult(ArrayList<SportShortModel> list) {
        // The goal is read from the first stored ReceiveSettingData row each time a result
        // arrives.
        int goal_steps = LitePal.select("goalSteps").findFirst(ReceiveSettingData.class).goalSteps;
        float[] datas = null;
        float total_distance = 0;
        int total_steps = 0, total_calories = 0, mart_steps_reach_target_days = 0;
        float avg_distance = 0;
        int avg_steps = 0, avg_calories = 0;
        // A null list leaves every figure at zero and sends null chart data.
        if (list != null) {
            int size = list.size();
            datas = new float[size];
            int valid_days = 0;
            for (int i = 0; i < size; ++i) {
                SportShortModel item = list.get(i);
                // Invalid entries keep their slot at zero height, so bar positions still match
                // list positions, but they are left out of sums and averages.
                if (!item.isValid()) {
                    datas[i] = 0;
                } else {
                    ++valid_days;
                    total_steps += item.steps;
                    total_calories += item.calories;
                    total_distance += item.distanceInKm;
                    datas[i] = item.distanceInKm;
                    // The comparison is >=, so meeting the goal exactly counts.
                    if (item.steps >= goal_steps) {
                        ++mart_steps_reach_target_days;
                    }
                }
            }

            if (valid_days > 0) {
                // Divides by valid entries only, using integer division for steps and calories; 3
                // valid entries totalling 10000 steps give 3333. With no valid entries the
                // averages stay 0 rather than dividing by zero.
                avg_steps = total_steps / valid_days;
                avg_calories = total_calories / valid_days;
                avg_distance = total_distance / valid_days;
            }
        }

        mIntervalView.updateSportTotal(total_distance, total_steps, total_calories);
        mIntervalView.updateSportAverage(avg_distance, avg_steps, avg_calories);
        mIntervalView.updateSportMartNum(mart_steps_reach_target_days);
        mIntervalView.updateChartData(generateBarEntries(datas));
    }

    ArrayList<BarEntry> generateBarEntries(float[] datas) {
        // Returns null, not an empty list, for null input.
        if (datas == null) {
            return null;
        }

        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < datas.length; ++i) {
            entries.add(new BarEntry(i, datas[i]));
        }

        return entries;
    }

    protected ArrayList<BarEntry> generateDebugBarEntries() {
        return null;
    }

}
