/*
 * Feeds the blood-oxygen fragment from the device data manager. onStart registers an observer and
 * requests history, and onStop removes the observer. Observer events and date changes rebuild
 * chart entries from the manager's instant measure info, refill the shared x-axis labels, and push
 * the latest reading plus the entry list to the fragment. onStart and onStop must be called in
 * pairs so the observer does not stay registered after the fragment stops.
 */
package com.cylatec.ctfitpro.app.fragments.bloodoxygen.presenter;

import android.content.Context;
import android.os.Handler;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.MeasureSPOInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.BloodOxygenUtility;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.models.BODayQueryHandler;
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.views.BloodOxygenFragment;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BOPresenter {

    /**
     * Stays false until onDateChanged runs, so observer-driven chart refreshes are ignored until a
     * date has been chosen.
     */
    private boolean isToday;

    public boolean isDetection = true;
    private Context mContext;


    private Handler mHandler;
    private BloodOxygenFragment bloodOxygenFragment;
    private BODayQueryHandler mQueryHandler;

    public BOPresenter(BloodOxygenFragment bloodOxygenFragment) {
        this.bloodOxygenFragment = bloodOxygenFragment;
        // The Handler binds to the looper of the thread building the presenter, and instant
        // measure updates are posted to it before they touch the chart.
        mHandler = new Handler();
        init(this.bloodOxygenFragment.getContext());
    }

    private void init(Context context) {
        this.mContext = context;
        mQueryHandler = new BODayQueryHandler(mContext, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult queryResult) {
                handlerQueryResult(queryResult);
            }
        });
    }

    /**
     * The query result itself is not read; each completed query redraws from the data manager's
     * current instant blood info.
     */
    private void handlerQueryResult(QueryResult queryResult) {
        BHInstantMeasureBloodInfo mMeasureBloodInfo = BHDataManager.getInstance().instantMeasureBloodInfo;
        updateDetectionData(mMeasureBloodInfo);
    }


    public void onStart() {
        BHDataManager.getInstance().addObserForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionSpO2EndInfo(mObserver);
        BHDataManager.getInstance().readMearsureHistory(2);
    }

    public void onStop() {
        BHDataManager.getInstance().removeObserverForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().removeObserForDetectionSpO2EndInfo(mObserver);
    }

    public void onDateChanged(DateBar dateBar) {
        isToday = dateBar.isTodaySelected();
        if (isToday) {
            // 读取今天的血氧数据
            updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
        } else {
            Date date = dateBar.getSelectedDay();
            // Past days go through the query handler, keyed by the date's string form, and the
            // answer arrives later in handlerQueryResult.
            mQueryHandler.query(date.toString(), date);
        }
    }

    private void updateDetectionData(BHInstantMeasureBloodInfo mMeasureBloodInfo) {
        ArrayList<Entry> values = geterateSpO2Data(mMeasureBloodInfo != null ? mMeasureBloodInfo.getSpO2s() : null);
        // The last entry is taken as the current reading: a final spo2 of 97 gives the title "97%
        // SpO2". With no entries the title becomes "--/--SpO2" and the value is 0.
        if (values != null && values.size()>0) {

            String bloodOxygenTitle = (int) values.get(values.size() - 1).getY() + "% SpO2";
            bloodOxygenFragment.updateCurrentBO(bloodOxygenTitle, ((int) values.get(values.size() - 1).getY()));
        } else {
            String bloodOxygenTitle = "--/--SpO2";
            bloodOxygenFragment.updateCurrentBO(bloodOxygenTitle,0);
        }
        // geterateSpO2Data never returns null, so the fragment receives an empty entry list when
        // there are no readings.
        bloodOxygenFragment.updateChartData(values);
    }

    private class UpdateDetectionRunnable implements Runnable {
        @Override
        public void run() {
            if (isToday) {
                // The chart is re-initialised before the data update, so the axis setup from
                // BloodOxygenUtility is applied again on each live refresh.
                BloodOxygenUtility.initOxygenLineChart(mContext, bloodOxygenFragment.mLineChart);
                updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
            }
        }
    }

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {

        @Override
        public void observeValue(Object observedObject, String observeKey, String instructions) {
            // Instant measure changes are queued onto mHandler, while the SpO2 end event calls the
            // fragment straight from the callback thread.
            if (observeKey.equals("InstantMeasureInfo_pro")) {
                mHandler.post(new UpdateDetectionRunnable());
            } else if (observeKey.equals("detectionEndSpO2Info_pro")) {
                bloodOxygenFragment.updateUIBlood();
            }
        }
    };


    private ArrayList<Entry> getBloodTest() {
        int aa = 15;
        int for_sign = 6;
        ArrayList<Entry> entrys = new ArrayList<>();
        BloodOxygenUtility.stringsHeart = new String[5];
        for (int b = 0; b < 5; b++) {
            String fenzhong = aa + "";
            String min = "6-6 " + for_sign + ":" + fenzhong;
            BloodOxygenUtility.stringsHeart[b] = min + "";
            aa = aa + 2;
            for_sign++;
            int yad = 90 + (int) (Math.random() * 10);
            entrys.add(new Entry(b, yad));
        }
        return entrys;
    }

    private ArrayList<Entry> generateChartData(int[] z_res) {
        //1.初始化一个Entry集合；
        if (z_res == null) return null;
        ArrayList<Entry> entrys = new ArrayList<Entry>();
        for (int i = 0; i < z_res.length; i++) {
            // 2.把获取的x,y值转换到entrys里面；
            entrys.add(new Entry(i, z_res[i]));
        }
        return entrys;
    }

    private ArrayList<Entry> geterateSpO2Data(List<MeasureSPOInfo> measureSPOInfos) {
        // A null list gives an empty list, and stringsHeart keeps its previous labels.
        if (measureSPOInfos == null) return new ArrayList<>();
        ArrayList<Entry> entrys = new ArrayList<>();
        BloodOxygenUtility.stringsHeart = new String[measureSPOInfos.size()];
        for (int i = 0; i < measureSPOInfos.size(); i++) {
            String fenzhong = measureSPOInfos.get(i).minute + "";
            // Minutes are zero-padded but month, day and hour are not: month 6, day 5, hour 8,
            // minute 3 gives "6-5 8:03".
            if (measureSPOInfos.get(i).minute < 10) {
                fenzhong = "0" + measureSPOInfos.get(i).minute;
            }
            String min = measureSPOInfos.get(i).month + "-" + measureSPOInfos.get(i).day + " " + measureSPOInfos.get(i).hour + ":" + fenzhong;
            BloodOxygenUtility.stringsHeart[i] = min + "";
            // X is the list position, which matches the stringsHeart index the axis formatter uses
            // for that entry's label.
            entrys.add(new Entry(i, measureSPOInfos.get(i).spo2));
        }
        return entrys;
    }

}
