/*
 * Year variant of the interval presenter. It builds a year query handler that feeds
 * handleQueryResult and starts the yearly exercise statistics on a year selection. It replaces
 * onResult so the target count sums each entry's own monthStepsReachTargetDays, instead of
 * comparing steps with the stored goal.
 */
package com.cylatec.ctfitpro.app.fragments.steps.presenters;

import android.content.Context;

import com.cylatec.ctfitpro.app.fragments.steps.models.SportShortModel;
import com.cylatec.ctfitpro.app.fragments.steps.models.SportYearQueryHandler;
import com.cylatec.ctfitpro.app.fragments.steps.views.ISportIntervalView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class SportYearPresenter extends SportIntervalPresenter {
    private SportYearQueryHandler mQueryHandler;

    public SportYearPresenter(Context context, ISportIntervalView intervalView) {
        super(context, intervalView);
    }

    @Override
    protected void init(Context context) {
        // Runs inside the base constructor; the handler is assigned here, not in a field
        // initializer, so it survives construction.
        super.init(context);
        mQueryHandler = new SportYearQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handleQueryResult(result);
            }
        });
    }


    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        // mode 3: year view
        if (dateBar.getMode() == 3) {
            Date date = dateBar.getSelectedYear();
            mQueryHandler.query(date.toString(), date);
            mExerciseQueryHelper.queryStatisticByYear(date);
        }
    }


    @Override
    void onResult(ArrayList<SportShortModel> list) {
        float[] datas = null;
        float total_distance = 0;
        int total_steps = 0, total_calories = 0, mart_steps_reach_target_days = 0;
        float avg_distance = 0;
        int avg_steps = 0, avg_calories = 0;
        if (list != null) {
            int size = list.size();
            datas = new float[size];
            int valid_days = 0;
            for (int i = 0; i < size; ++i) {
                SportShortModel item = list.get(i);
                if (!item.isValid()) {
                    // An invalid entry keeps a zero-height bar at its position and adds nothing to
                    // the figures.
                    datas[i] = 0;
                } else {
                    datas[i] = item.distanceInKm;
                    ++valid_days;
                    total_steps += item.steps;
                    total_calories += item.calories;
                    total_distance += item.distanceInKm;
                    // Adds each entry's own precomputed count, so 20 and 25 from two valid entries
                    // give 45.
                    mart_steps_reach_target_days += item.monthStepsReachTargetDays;
                }
            }

            if (valid_days > 0) {
                // Averages are per valid entry; 4 valid entries with 120000 steps give 30000, and
                // with none they stay 0.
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
}
