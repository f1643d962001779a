/*
 * Presents one day of sleep to ISleepDayView. Stored records come back through the
 * SleepDayQueryHandler callback into handleQueryResult. Today's live figures come from the
 * BHDataManager singleton: they are read directly on a date change and read again whenever its
 * observer reports a change. Both paths end in updateSleepInfo, which sends the sleep period, the
 * stage totals and the per-minute status chart to the view, while heart rates go to a separate
 * chart. onStart and onStop must be called in pairs, because they register and remove the observer
 * and start and stop the query handler.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.presenters;

import android.content.Context;
import android.os.Handler;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.fragments.sleep.SleepStatusBarEntry;
import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepDayModel;
import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepDayQueryHandler;
import com.cylatec.ctfitpro.app.fragments.sleep.views.ISleepDayView;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class SleepDayPresenter implements ISleepPresenter {
    private ISleepDayView mSleepDayView;

    private SleepDayQueryHandler mQueryHandler;

    /**
     * Created on the constructing thread, so it posts to that thread's Looper. The presenter must
     * therefore be built on a thread that has a Looper, such as the main thread.
     */
    private Handler mHandler;

    /**
     * When true, onStart also asks the device to read today's sleep. Otherwise only stored data
     * and the value BHDataManager already holds are shown.
     */
    private boolean isRequest;

    public SleepDayPresenter(Context context, ISleepDayView sleepDayView, boolean isRequest) {
        mSleepDayView = sleepDayView;
        this.isRequest = isRequest;
        mHandler = new Handler();

        init(context);
    }

    private void init(Context context) {
        mQueryHandler = new SleepDayQueryHandler(context, new QueryCallback() {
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

        // Registered before the read request, so a change caused by that read is not missed.
        // onStop removes this same observer instance.
        BHDataManager.getInstance().addObserverForTodaySleepInfo(mObserver);

        // Ask the device for today's sleep data
        if (isRequest) BHDataManager.getInstance().readTodaySleepInfo();
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }

        BHDataManager.getInstance().removeObserverForTodaySleepInfo(mObserver);
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        // Kept in a field because UpdateTodaySleepRunnable checks it later, so live updates reach
        // the view only while today is selected.
        isToday = dateBar.isTodaySelected();
        if (isToday) {
            // For today, the held value is shown at once; it may be null, which displays zeros.
            // The store is still queried for heart rates, and the query result also goes through
            // updateSleepInfo, so its values replace these if it arrives afterwards.
            BHSleepInfo currentSleepInfo = BHDataManager.getInstance().todaySleepInfo;
            updateSleepInfo(currentSleepInfo);

            Date date = dateBar.getSelectedDay();
            mQueryHandler.query(date.toString(), date);
        } else {
            Date date = dateBar.getSelectedDay();
            mQueryHandler.query(date.toString(), date);
        }
    }

    private boolean isToday;

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object keyPathObject, String keyPath, String type) {
            // Only the one key path and notification type compared here trigger a refresh. The
            // refresh is posted, so it runs on mHandler's thread rather than on the notifying
            // thread.
            if(keyPath.equals("SleepAction_pro") && type.equals("com.davergame.util.jkvo.kvo.did.change")) {
                mHandler.post(new UpdateTodaySleepRunnable());
            }
        }
    };

    /**
     * A null result or a null payload leaves both values null. The view then gets zeros, an empty
     * sleep chart and a null heart-rate list. The cast assumes the day handler delivers a
     * SleepDayModel.
     */
    private void handleQueryResult(QueryResult queryResult) {
        BHSleepInfo sleepInfo = null;
        int[] hrArray = null;

        if (queryResult != null && queryResult.getResult() != null) {
            SleepDayModel sleepDayModel = (SleepDayModel) queryResult.getResult();
            sleepInfo = sleepDayModel.sleepInfo;
            hrArray = sleepDayModel.heartRateValues;
        }

        updateSleepInfo(sleepInfo);
        updateSleepHeartRates(hrArray);
    }

    private void updateSleepInfo(BHSleepInfo sleepInfo) {
        int startHour, startMinute;
        int endHour, endMinute;
        int totalSleep, deepSleep, lightSleep, wake;
        ArrayList<Integer> statusArray = null;

        if (sleepInfo != null) {
            totalSleep = sleepInfo.totalSleepMinutes;
            deepSleep = sleepInfo.deepSleepMinutes;
            lightSleep = sleepInfo.lightSleepMinutes;
            wake = sleepInfo.wakeMinutes;
            startHour = sleepInfo.startHour;
            startMinute = sleepInfo.startMinute;
            endHour = sleepInfo.endHour;
            endMinute = sleepInfo.endMinute;
            statusArray = sleepInfo.getSleepStatusArray();
        } else {
            totalSleep = deepSleep = lightSleep = wake = 0;
            startHour = startMinute = endHour = endMinute = 0;
        }

        mSleepDayView.updateSleepPeriod(startHour, startMinute, endHour, endMinute, totalSleep);
        mSleepDayView.updateDeepSleep(deepSleep);
        mSleepDayView.updateLightSleep(lightSleep);
        mSleepDayView.updateWakeSleep(wake);
        mSleepDayView.updateChartData(generateChartDataSet(statusArray));
    }

    private void updateSleepHeartRates(int[] hrArray) {
        mSleepDayView.updateHrChartData(generateHrEntries(hrArray));
    }

    /**
     * Makes one bar per status sample, with x set to the sample index, and tags each bar with the
     * index where its run of equal statuses began. Example: [0,2,2,1,1,2] gives offsets
     * 0,1,1,3,3,5. Because status starts at 0, a leading run of status 0 gets offset 0 without any
     * change being seen.
     */
    private ArrayList<BarEntry> generateChartDataSet(ArrayList<Integer> sleepStatusArray) {
        if (sleepStatusArray == null || sleepStatusArray.size() == 0)
            return new ArrayList<>();

        ArrayList<BarEntry> sleepEntries = new ArrayList<>();

        int size = sleepStatusArray.size();
        int offset = 0;
        int status = 0;
        // offset marks where the current run of equal status values started
        for (int i=0; i<size; i++) {
            int temp = sleepStatusArray.get(i);
            if (status != temp) {
                status = temp;
                offset = i;
            }

            SleepStatusBarEntry entry = SleepStatusBarEntry.create(i, temp, offset);
            sleepEntries.add(entry);
        }

        return sleepEntries;
    }

    /**
     * Null input returns null rather than an empty list, and that null reaches the view. Each
     * value becomes a point whose x is its index.
     */
    private ArrayList<Entry> generateHrEntries(int[] hrArray) {
        if (hrArray == null)
            return null;

        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < hrArray.length; i++) {
            entries.add(new Entry(i, hrArray[i]));
        }
        return entries;
    }

    private ArrayList<BarEntry> generateDebugChartEntries() {
        ArrayList<BarEntry> sleepEntries = new ArrayList<>();

        int status = 0;
        int offset = 0;
        for (int i=0; i<(16*60); i++) {
            int temp = 0;
            if (240 <= i && i < 720) {
                temp = 2;
                if (360 <= i && i < 420 || 460 <= i && i <= 520)
                    temp = 1;
            }

            if (status != temp) {
                status = temp;
                offset = i;
            }

            SleepStatusBarEntry entry = SleepStatusBarEntry.create(i, temp, offset);
            sleepEntries.add(entry);
        }

        return sleepEntries;
    }

    private ArrayList<Entry> generateDebugHrEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < 96; i++) {
            entries.add(new Entry(i, (int)(Math.random()*120+60)));
        }
        return entries;
    }

    /**
     * Re-reads isToday and todaySleepInfo when it runs, so an update posted just before the user
     * moves to another day is dropped.
     */
    private class UpdateTodaySleepRunnable implements Runnable {
        @Override
        public void run() {
            if (isToday) {
                updateSleepInfo(BHDataManager.getInstance().todaySleepInfo);
            }
        }
    }
}
