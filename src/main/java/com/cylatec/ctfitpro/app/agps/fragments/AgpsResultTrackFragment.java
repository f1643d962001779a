/*
 * Shows a finished exercise on a map together with its date, start-end time, sport name, distance,
 * duration, pace and calories. The result object travels through the fragment arguments from
 * create to onCreate. onViewCreated looks up the views, picks the distance unit and takes the
 * MapViewCompat from the layout's map view. The fragment lifecycle callbacks are then forwarded to
 * that map object. When the view appears, the map controls are configured and updateData fills the
 * texts and draws the track; while resumed, an observer repeats updateData on each exercise-update
 * notification.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.views.AGpsMapView;
import com.cylatec.ctfitpro.app.agps.views.AgpsTwoTextView;
import com.cylatec.ctfitpro.app.agps.views.MapViewCompat;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.util.Units;

public class AgpsResultTrackFragment extends BaseFragment {

    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";
    private AgpsResultData mAgpsResultData;

    public static AgpsResultTrackFragment create(AgpsResultData agpsResultData) {
        AgpsResultTrackFragment fragment = new AgpsResultTrackFragment();
        Bundle bundle = fragment.Arguments();
        bundle.putParcelable(ARGUMENT_RESULT_DATA, agpsResultData);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgpsResultData = Arguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_track;
    }

    private MapViewCompat mMapViewCompat;
    /**
     * Distance unit text, chosen once in onViewCreated; a later change to
     * Units.Distance.isImperial does not reach it.
     */
    private String unit;
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mSportDateTv = findViewById(R.id.agps_result_track_tv_sportDate);
        mTimeDuration = findViewById(R.id.agps_result_track_cell_time_duration);
        mSportIconIv = findViewById(R.id.agps_result_track_cell_sport_type);
        mDistanceCell = findViewById(R.id.agps_result_track_cell_distance);
        mDurationCell = findViewById(R.id.agps_result_track_tv_duration);
        mAvgPaceTv = findViewById(R.id.agps_result_track_tv_speed);
        mCaloriesCell = findViewById(R.id.agps_result_track_tv_calorie);
        // Defaults to the km text and is replaced by the mile text when Units.Distance.isImperial
        // is true.
        unit = getString(R.string.unit_km);
        if(Units.Distance.isImperial){
            unit = getString(R.string.unit_mile);
        }
        AGpsMapView mapView = findViewById(R.id.agps_result_track_mapView);
        // onStart, onResume, onPause, onStop, onDestroy and onLowMemory call this object without a
        // null check, so they rely on onViewCreated having assigned it first.
        mMapViewCompat = mapView.getMapViewCompat();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mMapViewCompat != null) {
            mMapViewCompat.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapViewCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is attached only between onResume and onPause, so notifications trigger
        // updateData only while the fragment is resumed.
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
        mMapViewCompat.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        initMapView();
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String name, Object value) {
            if (name.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    /**
     * Turns off the location button and zoom controls and hides the logo; runs each time the view
     * appears, before updateData.
     */
    private void initMapView() {
        mMapViewCompat.setLocationButtonEnable(false);
        mMapViewCompat.setZoomControlEnable(false);
        mMapViewCompat.hideLogo();
    }

    private TextView mSportDateTv;
    //开始-结束时间
    private TextView mTimeDuration;
    private TextView mSportIconIv;
    private TextView mDistanceCell;
    private AgpsTwoTextView mDurationCell;
    private AgpsTwoTextView mAvgPaceTv;
    private AgpsTwoTextView mCaloriesCell;
    /**
     * Does nothing when the result is null. Otherwise it sets every text, joining the time range
     * as start, a hyphen and end. It then draws the result's track points in colorBlue and adds
     * the start and end annotations built from the result.
     */
    private void updateData() {
        if (mAgpsResultData != null) {
            mSportDateTv.setText(mAgpsResultData.sportDate());
            mTimeDuration.setText(TextUtils.concat(mAgpsResultData.startTimeFormat(),"-",mAgpsResultData.endTimeFormat()));
            mSportIconIv.setText(mAgpsResultData.sportName(getContext()));
            mDistanceCell.setText(TextUtils.concat(mAgpsResultData.distanceFormatInKm(),unit));
            mDurationCell.setValue(mAgpsResultData.durationFormatHms());
            mAvgPaceTv.setValue(mAgpsResultData.avgPaceFormat());
            mCaloriesCell.setValue(mAgpsResultData.caloriesFormat());

            int trackColor = getColor(R.color.colorBlue);
            mMapViewCompat.updateTrackOverlay(mAgpsResultData.getTrack().trackPoints, trackColor, true);
            mMapViewCompat.addAnnotation(mAgpsResultData.startAnnotation(getContext()));
            mMapViewCompat.addAnnotation(mAgpsResultData.endAnnotation(getContext()));
        }
    }


}
