/*
 * Month variant of the interval presenter. It attaches a month query handler whose results go
 * through the base class's handleQueryResult. When a month is selected, it starts both the sport
 * query and the monthly exercise statistics.
 */
package com.cylatec.ctfitpro.app.fragments.steps.presenters;

import android.content.Context;

import com.cylatec.ctfitpro.app.fragments.steps.models.SportMonthQueryHandler;
import com.cylatec.ctfitpro.app.fragments.steps.views.ISportIntervalView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.Date;

public class SportMonthPresenter extends SportIntervalPresenter {
    private SportMonthQueryHandler mQueryHandler;

    public SportMonthPresenter(Context context, ISportIntervalView intervalView) {
        super(context, intervalView);
    }

    @Override
    protected void init(Context context) {
        // Must run first so mExerciseQueryHelper exists; this whole method runs inside the base
        // constructor.
        super.init(context);
        mQueryHandler = new SportMonthQueryHandler(context, new QueryCallback() {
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
        // mode 2: month view
        if (dateBar.getMode() == 2) {
            Date date = dateBar.getSelectedMonth();
            mQueryHandler.query(date.toString(), date);
            mExerciseQueryHelper.queryStatisticByMonth(date);
        }
    }

}
