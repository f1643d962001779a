/*
 * Drives the blood pressure screen by listening to the shared BHDataManager for
 * instant-measurement updates and measurement-end events. It turns the device's readings into a
 * high series, a low series and a current-reading text, and pushes them into the fragment. Today's
 * date redraws from the cached instant info, while any other day goes through BPDayQueryHandler,
 * whose callback again redraws from that cached info. onStart and onStop must be called in pairs
 * so that the single observer is registered and removed together.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure.presenter;

import android.content.Context;
import android.os.Handler;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.MeasureBloodInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.BloodMarker;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.DetectionUtility;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.models.BPDayQueryHandler;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.views.BloodPressureFragment;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryResult;
import com.cylatec.ctfitpro.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BPPresenter {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the presenter; the fragment creates it in onStart, which runs on the main thread.
     */
    private Handler mHandler;
    private Context mContext;
    private BloodPressureFragment bloodPressureFragment;
    /**
     * The fragment clears this when a manual measurement starts and sets it back in updateUIBlood,
     * so a second request is refused while one is running.
     */
    public boolean isDetection = true;
    /**
     * Stays false until the first onDateChanged, so instant updates that arrive earlier are not
     * drawn.
     */
    private boolean isToday;
    private BPDayQueryHandler mQueryHandler;

    public BPPresenter(BloodPressureFragment bloodPressureFragment) {
        this.bloodPressureFragment = bloodPressureFragment;
        mHandler = new Handler();
        init(bloodPressureFragment.getContext());
    }

    private void init(Context context){
        mContext = context;
        mQueryHandler = new BPDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handlerQueryResult(result);
            }
        });
    }

    /**
     * The query result itself is not read; the view is redrawn from the instant info that
     * BHDataManager holds.
     */
    private void handlerQueryResult(QueryResult result){
        updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
    }

    public void onDateChanged(DateBar bar){
        isToday = bar.isTodaySelected();
        if (isToday) {
            updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
        } else{
            Date date = bar.getSelectedDay();
            // The Date is passed as the query parameter, which the day task requires, and its
            // toString goes as the first argument.
            mQueryHandler.query(date.toString(),date);
        }
    }

    public void onStart(){
        BHDataManager.getInstance().addObserForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionBloodEndInfo(mObserver);
        // The observers are registered before this history read so that the notifications it
        // causes reach mObserver.
        BHDataManager.getInstance().readMearsureHistory(3);
    }

    public void onStop(){
        BHDataManager.getInstance().removeObserverForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().removeObserForDetectionBloodEndInfo(mObserver);
    }

    /**
     * A null info gives null bloods, which becomes an empty list and then null series, so the
     * fragment shows the empty placeholder and clears the chart.
     */
    private void updateDetectionData(BHInstantMeasureBloodInfo info){
        List<MeasureBloodInfo> bloods = null;
        if (info != null){
            bloods = info.getBloods();
        }
        ArrayList<ArrayList<Entry>> lists = geterateBloodData(bloods);
        ArrayList<Entry> highBP = null;
        ArrayList<Entry> lowBP = null;
        // An empty result (no data) holds neither the high nor the low series
        if(lists != null && lists.size() > 1){
            highBP = lists.get(0);
            lowBP = lists.get(1);
        }
        if(highBP != null&& highBP.size() > 0){
            // The last entry of each series is the current reading, so a last high of 120 and a
            // last low of 80 give "120/80 mmHg". Both lists are filled in the same loop, so lowBP
            // is as long as highBP.
            String currentBP = ((int)highBP.get(highBP.size() - 1).getY()) + "/" + ((int)lowBP.get(lowBP.size() - 1).getY()) + " mmHg";
            bloodPressureFragment.updateCurrentBP(currentBP,(int)highBP.get(highBP.size() - 1).getY(),(int)lowBP.get(lowBP.size() - 1).getY());
        } else {
            // With no readings, the text shows dashes and the highest and lowest items are set to
            // 0.
            bloodPressureFragment.updateCurrentBP("--/--mmHg" ,0,0);
        }
        bloodPressureFragment.updateBloodData(highBP,lowBP);
    }

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object o, String s, String s1) {
            // Instant updates are posted through mHandler because they end in view changes; the
            // end event goes straight to updateUIBlood, which switches to the UI thread itself.
            if (s.equals("InstantMeasureInfo_pro")) {
                mHandler.post(new UpdateDetectionRunnable());
            } else if (s.equals("detectionEndBloodInfo_pro")) {
                bloodPressureFragment.updateUIBlood();
            }
        }
    };

    /**
     * Redraws only when today is selected, and reinitialises the chart before filling it so that
     * past-day data does not overwrite the live view.
     */
    private class UpdateDetectionRunnable implements Runnable{

        @Override
        public void run() {
            if (isToday){
                DetectionUtility.initBloodLineChar(mContext, bloodPressureFragment.mLineChart);
                updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
            }
        }
    }

    /**
     * Returns an empty list for null input, which updateDetectionData treats as no data. Otherwise
     * it fills the high and low entry lists and three static arrays, where index i in each array
     * matches the entry with x = i.
     */
    private ArrayList<ArrayList<Entry>> geterateBloodData(List<MeasureBloodInfo> bloods){
        if (bloods == null) return new ArrayList<>();
        ArrayList<ArrayList<Entry>> listArrayList = new ArrayList<ArrayList<Entry>>();
        ArrayList<Entry> highEntrys = new ArrayList<Entry>();
        ArrayList<Entry> lowEntrysArrayList = new ArrayList<Entry>();
        // The static arrays are replaced on every call, so their length always equals the number
        // of readings in the latest series.
        DetectionUtility.stringsBlood = new String[bloods.size()];
        BloodMarker.bloodHs = new int[bloods.size()];
        BloodMarker.bloodLs = new int[bloods.size()];
        for (int i = 0; i < bloods.size(); i++) {
            // The minute is padded to two digits but the other fields are not, so month 6, day 3,
            // hour 9, minute 5 gives "6-3 9:05".
            String minStr = bloods.get(i).minute < 10?"0"+bloods.get(i).minute:""+bloods.get(i).minute;
            String timenter = bloods.get(i).month  + "-" + bloods.get(i).day + " " + bloods.get(i).hour + ":" + minStr;
            DetectionUtility.stringsBlood[i] = timenter;
            BloodMarker.bloodHs[i] = bloods.get(i).bloodMax;
            BloodMarker.bloodLs[i] = bloods.get(i).bloodMin;
            highEntrys.add(new Entry(i, bloods.get(i).bloodMax));
            lowEntrysArrayList.add(new Entry(i, bloods.get(i).bloodMin));
        }
        listArrayList.add(highEntrys);
        listArrayList.add(lowEntrysArrayList);
        return listArrayList;
    }

    private ArrayList<ArrayList<Entry>> getBooldTest(){
        int num = 5;
        ArrayList<ArrayList<Entry>> listArrayList = new ArrayList<ArrayList<Entry>>();
        ArrayList<Entry> highEntrys = new ArrayList<Entry>();
        ArrayList<Entry> lowEntrysArrayList = new ArrayList<Entry>();
        DetectionUtility.stringsBlood = new String[num];
        BloodMarker.bloodHs = new int[num];
        BloodMarker.bloodLs = new int[num];
        for (int i = 0; i < num; i++) {
            String timenter = "6-6 " + (i + 6) + ":" +(15 + i * 2) ;
            DetectionUtility.stringsBlood[i] = timenter;
            int highBl = (int) (100 + Math.random() * 30);
            BloodMarker.bloodHs[i] = highBl;
            int lowBl = (int) (70 + Math.random() * 30);
            BloodMarker.bloodLs[i] = lowBl;
            highEntrys.add(new Entry(i, highBl));
            lowEntrysArrayList.add(new Entry(i, lowBl));
        }
        listArrayList.add(highEntrys);
        listArrayList.add(lowEntrysArrayList);
        return listArrayList;
    }
}
