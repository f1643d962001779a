/*
 * Month variant of the interval presenter. It creates a SleepMonthQueryHandler in init, starts and
 * stops it with the lifecycle, and queries the selected month; results flow into the base class's
 * shared totals and averages.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.presenters;

import android.content.Context;

import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepMonthQueryHandler;
import com.cylatec.ctfitpro.app.fragments.sleep.views.ISleepIntervalView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.Date;

public class SleepMonthPresenter extends SleepIntervalPresenter {
    private SleepMonthQueryHandler mQueryHandler;

    public SleepMonthPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mQueryHandler = new SleepMonthQueryHandler(context, new QueryCallback() {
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
        // Mode 2 is the month view
        if (dateBar.getMode() == 2) {
            // Other modes are ignored, so this presenter queries only while the date bar shows
            // months. The month Date's toString() is the query key and the Date itself is the
            // argument.
            Date month = dateBar.getSelectedMonth();
            mQueryHandler.query(month.toString(), month);
        }
    }
}
