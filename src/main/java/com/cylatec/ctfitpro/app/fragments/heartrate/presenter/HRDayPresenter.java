/*
 * Feeds the heart-rate day screen. For today it reads the live BHDataManager.todayHeartRateInfo
 * and re-renders whenever the "WalkHeart_pro" key changes. For any other day it runs an
 * HRDayQueryHandler query and renders the parsed result in the callback. Both paths end in
 * updateHeartRateData, which pushes the highest, lowest, average and latest values and the
 * per-slot chart entries to the IHeartRateDayView. onStart and onStop must be paired, because they
 * register and remove the shared data-manager observer.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate.presenter;

import android.content.Context;
import android.os.Handler;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.fragments.heartrate.HeartRateUtility;
import com.cylatec.ctfitpro.app.fragments.heartrate.models.HRDayQueryHandler;
import com.cylatec.ctfitpro.app.fragments.heartrate.views.IHeartRateDayView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class HRDayPresenter {
    private IHeartRateDayView mHeartRateDayView;
    private HRDayQueryHandler mQueryHandler;
    private Handler mHandler;

    /**
     * Set on each date change, and read when a live update arrives, so updates for today are
     * ignored while a past day is shown.
     */
    private boolean isToday;
    /**
     * When true, onStart also asks the data manager to read today's heart rate, not only to
     * observe it.
     */
    private boolean isRequest;

    public HRDayPresenter(Context context, IHeartRateDayView view, boolean isPost) {
        mHeartRateDayView = view;
        isRequest = isPost;
        // The no-argument Handler binds to the constructing thread's Looper, so posted runnables
        // run on that thread.
        mHandler = new Handler();
        init(context);
    }

    private void init(Context context) {
        mQueryHandler = new HRDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handlerQueryResult(result);
            }
        });
    }


    private final BaseJKVOObserver mObserver =  new BaseJKVOObserver() {
        @Override
        public void observeValue(Object object, String keyPath, String change) {
            if(keyPath.equals("WalkHeart_pro")) {
                // Updates are posted rather than applied in the callback, so the view is touched
                // on the Handler's thread whatever thread sends the notification.
                mHandler.post(new UpdateTodayHrRunnable());
            }
        }
    };

    /**
     * Order matters: the observer is added before the read request, so a change the read causes is
     * not missed.
     */
    public void onStart() {
        if(mQueryHandler != null) {
            mQueryHandler.onStart();
        }
        BHDataManager.getInstance().addObserverForTodayHRInfo(mObserver);
        if(isRequest) {
            BHDataManager.getInstance().readTodayHeartRateInfo();
        }
    }

    public void onStop() {
        if(mQueryHandler != null) {
            mQueryHandler.onStop();
        }
        BHDataManager.getInstance().removeObserverForTodayHRInfo(mObserver);
    }

    /**
     * Today is shown at once from the cached manager value, which may be null and then renders as
     * an empty day. Other days go through the asynchronous query, keyed by the date's string form.
     */
    public void onDateChanged(DateBar dateBar) {
        isToday = dateBar.isTodaySelected();
        if (isToday) {
            BHHeartInfo info = BHDataManager.getInstance().todayHeartRateInfo;
            updateHeartRateData(info);
        } else {
            Date date = dateBar.getSelectedDay();
            mQueryHandler.query(date.toString(), date);
        }
    }

    /**
     * Any result that is not a BHHeartInfo, including a null result, is rendered as an empty day.
     */
    private void handlerQueryResult(QueryResult result) {
        BHHeartInfo dayView = null;
        if(result != null && result.getResult() instanceof BHHeartInfo) {
            dayView = (BHHeartInfo) result.getResult();
        }
        updateHeartRateData(dayView);
    }

    private void updateHeartRateData(BHHeartInfo dayView) {
        int currHeart;
        int highestHeart;
        int lowestHeart;
        int averageHeart;

        String highestTimes = null;
        String lowestTimes = null;
        int[] staticHeart = null;

        if(dayView != null) {
            // Called before the fields are read, and its return value is ignored.
            dayView.getComputeHeart();

            lowestHeart = dayView.lowestHeart;
            highestHeart = dayView.highestHeart;
            averageHeart = dayView.averHeart;
            staticHeart = dayView.getStaticHearts();
            // Uses the slot values to find the clock time of the first slot that reached the day's
            // highest value.
            highestTimes = HeartRateUtility.findValuesTimes(highestHeart, staticHeart);
            currHeart = dayView.currHeart;
        } else {
            // With no data, all figures are 0 and staticHeart stays null, so the chart is cleared.
            lowestHeart = 0;
            highestHeart = 0;
            averageHeart = 0;
            currHeart = 0;
        }

        mHeartRateDayView.updateHighestHR(highestHeart, highestTimes);
        mHeartRateDayView.updateLowestHR(lowestHeart, lowestTimes);
        mHeartRateDayView.updateAverageHR(averageHeart);
        mHeartRateDayView.updateLastHR(currHeart);
        mHeartRateDayView.updateChartData(generateChartData(staticHeart));
    }

    private class UpdateTodayHrRunnable implements Runnable {

        @Override
        public void run() {
            // Reads the manager's current value when the runnable runs, not the value at
            // notification time.
            if(isToday) {
                BHHeartInfo info = BHDataManager.getInstance().todayHeartRateInfo;
                updateHeartRateData(info);
            }
        }
    }

    /**
     * Index i becomes x = i, so slot 15 is plotted at x = 15, which the axis places at 02:30. A
     * null array gives null, which tells the view to clear the chart.
     */
    private ArrayList<Entry> generateChartData(int[] array) {
        if(array == null) {
            return null;
        }
        // one entry per 10-minute slot
        final int count = array.length;
        ArrayList<Entry> data = new ArrayList<Entry>();
        for(int i = 0; i < count; i++) {
            int heart = array[i];
            data.add(new Entry(i, heart));
        }
        return data;
    }

    @SuppressWarnings("unused")
    private ArrayList<Entry> generateDebugChartData() {
        ArrayList<Entry> data = new ArrayList<Entry>();
        for(int i = 0; i < 6 * 24; i++) {
            double radom = Math.random();
            int heart = (int) (60 + radom * 120);
            data.add(new Entry(i , heart));
        }
        return data;
    }
}
