/*
 * Week variant of the interval presenter. It builds a week query handler that feeds the base
 * handleQueryResult. A week selection starts both that query and the weekly exercise statistics.
 * Its debug override fills seven random bars.
 */
package com.cylatec.ctfitpro.app.fragments.steps.presenters;

import android.content.Context;

import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.chart.Date2;
import com.cylatec.ctfitpro.app.fragments.steps.models.SportWeekQueryHandler;
import com.cylatec.ctfitpro.app.fragments.steps.views.ISportIntervalView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;

public class SportWeekPresenter extends SportIntervalPresenter {
    private SportWeekQueryHandler mQueryHandler;

    public SportWeekPresenter(Context context, ISportIntervalView intervalView) {
        super(context, intervalView);
    }

    @Override
    protected void init(Context context) {
        // Runs inside the base constructor, after super.init has created the exercise helper.
        super.init(context);
        mQueryHandler = new SportWeekQueryHandler(context, new QueryCallback() {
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
        // mode 1: week view
        if (dateBar.getMode() == 1) {
            Date2 date = dateBar.getSelectedWeek();
            // Unlike the other periods, the first argument comes from Date2's toSimpleString.
            mQueryHandler.query(date.toSimpleString(), date);
            mExerciseQueryHelper.queryStatisticByWeekend(date);
        }
    }

    @Override
    protected ArrayList<BarEntry> generateDebugBarEntries() {
        // Seven values in [0, 10) from Math.random, one per slot, built through the shared
        // generateBarEntries.
        float[] values = new float[7];
        for (int i = 0; i < 7; ++i) {
            values[i] = (float) (10 * Math.random());
        }
        return generateBarEntries(values);
    }
}
