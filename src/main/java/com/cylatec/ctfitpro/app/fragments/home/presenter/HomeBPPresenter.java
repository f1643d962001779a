/*
 * Supplies the home blood-pressure fragment with the latest reading. The fragment builds it, calls
 * onStart and onStop to attach and detach one observer to the data manager's blood and blood-end
 * notifications, and calls onDateChanged when the date bar moves. Notifications are posted to a
 * Handler and redraw the fragment only while today is selected. For another day a
 * BPDayQueryHandler query runs; its callback redraws from the data manager's instant measurement.
 */
package com.cylatec.ctfitpro.app.fragments.home.presenter;

import android.content.Context;
import android.os.Handler;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.MeasureBloodInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.models.BPDayQueryHandler;
import com.cylatec.ctfitpro.app.fragments.home.HomeBloodPressureFragment;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.Date;

public class HomeBPPresenter {

    private HomeBloodPressureFragment bloodPressureFragment;
    /**
     * Set by onDateChanged and read by UpdateDetectionRunnable; it stays false until the first
     * date change.
     */
    private boolean isToday;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, where the posted
     * updates will run.
     */
    private Handler mHandler;

    private Context mContext;

    private BPDayQueryHandler mQueryHandler;
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object o, String key, String attr) {
            // Only this key triggers a redraw; other keys are ignored.
            if(key.equals("InstantMeasureInfo_pro")) {
                mHandler.post(new HomeBPPresenter.UpdateDetectionRunnable());
            }
        }
    };

    public HomeBPPresenter(HomeBloodPressureFragment bloodPressureFragment){
        this.bloodPressureFragment = bloodPressureFragment;
        mHandler = new Handler();
        // The context is taken from the fragment here, so the fragment should be attached when the
        // presenter is built.
        init(bloodPressureFragment.getContext());
    }

    private void init(Context context) {
        mContext = context;
        mQueryHandler = new BPDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult qr) {
                handlerQueryResult(qr);
            }
        });
    }

    private void handlerQueryResult(QueryResult qr) {
        updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
    }

    public void onDateChanged(DateBar dateBar) {
        isToday = dateBar.isTodaySelected();
        if (isToday) {
            updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
        } else {
            Date selectedDay = dateBar.getSelectedDay();
            // The day's toString() is passed as the query's first argument, with the Date itself
            // as the second.
            mQueryHandler.query(selectedDay.toString(), selectedDay);
        }
    }

    public void onStart(){
        BHDataManager.getInstance().addObserForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionBloodEndInfo(mObserver);
    }

    public void onStop(){
        BHDataManager.getInstance().removeObserverForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().removeObserForDetectionBloodEndInfo(mObserver);
    }

    private void updateDetectionData(BHInstantMeasureBloodInfo info) {
        // A missing blood-pressure reading is forwarded to the fragment as null.
        MeasureBloodInfo bloodInfo = info.getBP();
        if (bloodInfo != null) {
            bloodPressureFragment.updateCurrentBP(bloodInfo);
        } else {
            bloodPressureFragment.updateCurrentBP(null);
        }
    }

    /**
     * Reads the data manager's current measurement when it runs, not the object that came with the
     * notification.
     */
    private class UpdateDetectionRunnable implements Runnable {

        @Override
        public void run() {
            if(isToday) {
                updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
            }
        }
    }
}
