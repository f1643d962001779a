/*
 * Week variant of the interval presenter. init creates a SleepWeekQueryHandler whose results go
 * through the base class's handleQueryResult and onResult, and onStart and onStop start and stop
 * that handler.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.presenters;

import android.content.Context;

import com.cylatec.ctfitpro.app.fragments.chart.Date2;
import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepWeekQueryHandler;
import com.cylatec.ctfitpro.app.fragments.sleep.views.ISleepIntervalView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

public class SleepWeekPresenter extends SleepIntervalPresenter {
    private SleepWeekQueryHandler mQueryHandler;

    public SleepWeekPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mQueryHandler = new SleepWeekQueryHandler(context, new QueryCallback() {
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
        // Unlike the month and year presenters, this makes no mode check, so every date change
        // queries the selected week. The week's toSimpleString() is the query key.
        Date2 week = dateBar.getSelectedWeek();
        mQueryHandler.query(week.toSimpleString(), week);
    }
}
