/*
 * Year variant of the interval presenter. init creates a SleepYearQueryHandler, and date changes
 * in year mode query the selected year. onResult is replaced so that averages are taken per
 * elapsed day instead of per valid model, while each bar still shows one model's total.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.presenters;

import android.content.Context;

import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepShortModel;
import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepYearQueryHandler;
import com.cylatec.ctfitpro.app.fragments.sleep.views.ISleepIntervalView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class SleepYearPresenter extends SleepIntervalPresenter {
    private SleepYearQueryHandler mQueryHandler;

    public SleepYearPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mQueryHandler = new SleepYearQueryHandler(context, new QueryCallback() {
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
        // Mode 3 is the year view
        if (dateBar.getMode() == 3) {
            // The year Date's toString() is the query key and the Date itself is the query
            // argument.
            Date year = dateBar.getSelectedYear();
            mQueryHandler.query(year.toString(), year);
        }
    }

    @Override
    protected void onResult(ArrayList<SleepShortModel> models) {
        int totalSleepMinute = 0;
        int averageSleepMinute = 0;
        int totalDeepMinute = 0;
        int averageDeepMinute = 0;
        float[] sleepHours = null;

        if (models != null) {
            // Calculate total and average length of sleep and deep sleep.
            int size = models.size();
            sleepHours = new float[size];

            int totalDays = 0;
            for (int i=0; i<size; i++) {
                SleepShortModel model = models.get(i);
                if (!model.isValid()) {
                    sleepHours[i] = 0;
                } else {
                    totalDays += model.passedDays;

                    totalSleepMinute += model.totalSleepMinutes;
                    totalDeepMinute += model.totalDeepMinutes;
                    sleepHours[i] = minutesToHours(model.totalSleepMinutes);
                }
            }

            // Averages stay 0 when every model is invalid or the valid ones report no passed days,
            // which avoids dividing by zero.
            if (totalDays > 0) {
                averageSleepMinute = totalSleepMinute / totalDays;
                averageDeepMinute = totalDeepMinute / totalDays;
            }
        }

        // Update sleep bar chart.
        mSleepIntervalView.updateChartData(generateChartEntries(sleepHours));
        // Update sleep time information.
        mSleepIntervalView.updateTotalSleep(totalSleepMinute, averageSleepMinute);
        // Update deep sleep length information.
        mSleepIntervalView.updateDeepSleep(totalDeepMinute, averageDeepMinute);
    }
}
