/*
 * Connects the tracking screen to the background AGpsService. It binds to the service, receives
 * start, location and stop events through a callback, and turns them into view updates for signal
 * strength, speed, distance and the track overlay. A start request made before the service is
 * bound is stored as a WaitingRequest and run two seconds after the connection arrives. When
 * tracking stops, the track is saved to the database and shown as a result. A track under five
 * minutes while the app is in the foreground first asks the user whether to save it.
 */
package com.cylatec.ctfitpro.app.agps.presenters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.agps.contracts.AGpsContract;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.agps.models.AGpsSqlHelper;
import com.cylatec.ctfitpro.app.agps.models.AGpsUserDefaults;
import com.cylatec.ctfitpro.app.agps.models.LocationRecorder;
import com.cylatec.ctfitpro.app.agps.services.AGpsService;
import com.cylatec.ctfitpro.app.agps.services.AGpsServiceBinder;
import com.cylatec.ctfitpro.app.util.Units;

public class AGpsPresenterNew implements AGpsContract.AGpsPresenter {

    private final static float kSignalAccuracy1 = 201;      // 0格 [201, +∞)
    private final static float kSignalAccuracy2 = 101;      // 1格 [101, 201)
    private final static float kSignalAccuracy3 = 51;       // 2格 [51, 101)
    private final static float kSignalAccuracy4 = 31;       // 3格 [31, 51)
    private final static float kSignalAccuracy5 = 11;       // 4格 [11, 31)
    private final static float kSignalAccuracy6 = 6;        // 5格 [6, 11)
    // 6格 [0, 6)
    private static final Object mLock = new Object();

    private Context mContext;
    private AGpsContract.AGpsView mAGpsView;

    private Handler mHandler;
    private AGpsService mGpsService;
    /**
     * Holds at most one pending start; a new request made while unbound replaces it.
     */
    private WaitingRequest mWaitingRequest;

    // the service connection
    private final ServiceConnection mConnection = new ServiceConnection() {

        // The binder is cast to AGpsServiceBinder, so this connection only works with AGpsService.
        public void onServiceConnected(ComponentName className, IBinder service) {
            AGpsServiceBinder binder = (AGpsServiceBinder) service;
            mGpsService = binder.getGpsService();
            mGpsService.setCallback(mLocationCallback);

            if (mWaitingRequest != null) {
                // The pending start runs 2000 ms later rather than at once, and the field is
                // cleared so it cannot be posted twice.
                mHandler.postDelayed(mWaitingRequest, 2000);
                mWaitingRequest = null;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mGpsService = null;
            // A pending start that never got its service is dropped, the bottom message is hidden
            // and the user is told.
            if (mWaitingRequest != null) {
                mWaitingRequest = null;
                mAGpsView.showBottomMessage(null);
                mAGpsView.showToast("Failed to start GPS.");
            }
        }
    };

    // location callback from GpsSerive
    private final AGpsService.Callback mLocationCallback = new AGpsService.Callback() {
        @Override
        public void onAGpsStart(LocationRecorder recorder) {
            mAGpsView.setStarted(recorder.getStartTime(), recorder.getCurrentSportType(), recorder.isSyncWithBand());
        }

        @Override
        public void onLocationChanged(Location location, LocationRecorder recorder) {
            mAGpsView.updateGpsSignal(signalImageRes(location.getAccuracy()));
            // Location speed is in m/s; multiplying by 3.6 gives km/h, and 0.62137 turns that into
            // mph: 5 m/s is 18 km/h, or about 11.18 mph.
            double kmh = location.getSpeed() * 3.6;
                    if (isImperial) {
                        mAGpsView.updateTrackingSpeed(StringUtils.format("%.2f", kmh * 0.62137), Units.Distance.mph(mContext));
                    }else {
                        mAGpsView.updateTrackingSpeed(StringUtils.format("%.2f", kmh), Units.Distance.kph(mContext));
                    }
            double distance = recorder.getCurrentDistance();
            // Under 1000 m the distance shows as whole meters in both unit systems; from 1000 m on
            // it shows kilometers or miles with two decimals. The raw meter count is always passed
            // as an int.
            if (distance < 1000) {
                mAGpsView.updateTrackingDistance(StringUtils.format("%.0f", distance), Units.Distance.m(mContext), (int)distance);
            }
            else {
                if(isImperial){
                    mAGpsView.updateTrackingDistance(StringUtils.format("%.2f", (float)PickerOptionsUtils.kilometer_to_mile(distance/1000)), Units.Distance.mile(mContext), (int)distance);
                }else {
                    mAGpsView.updateTrackingDistance(StringUtils.format("%.2f", distance / 1000), Units.Distance.km(mContext), (int) distance);
                }

            }

            // Assumes the recorder has a current track whenever location events arrive.
            mAGpsView.updateTrackOverlay(recorder.getCurrentTrack().trackPoints);
        }

        @Override
        public void onAGpsStop(LocationRecorder recorder) {
            mAGpsView.setFinish();
            long seconds = recorder.getCurrentTrackDuration();
            if (MyApplication.isForeground) {
                // 5*60 is 300 seconds. Shorter tracks finished in the foreground wait for the
                // user's choice; longer ones, and any track finished in the background, are saved
                // at once and today's exercise info is read again.
                if (seconds < 5*60) {
                    mAGpsView.showAlertToSaveTracking(mContext.getString(R.string.agps_message_short_tracking));
                }
                else {
                    saveTrack();
                    BHDataManager.getInstance().readTodayExerciseInfo();
                }
            }
            else {
                saveTrack();
                BHDataManager.getInstance().readTodayExerciseInfo();
            }
        }
    };

    /**
     * Set in onViewAppeared; chooses km/h and km or mph and miles for every display update.
     */
    private boolean isImperial;

    public AGpsPresenterNew(Context context, AGpsContract.AGpsView view) {
        mContext = context;
        mAGpsView = view;
        mHandler = new Handler();
        bindAGpsService();
    }

    @Override
    public void onDestroy() {
        // Unbinds only if a service was obtained; the handler is then emptied so no delayed
        // WaitingRequest runs after destruction.
        if (mGpsService != null) {
            mContext.unbindService(mConnection);
            mGpsService = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The unit choice is reread on each appearance, so it follows the user setting whenever the
     * screen returns.
     */
    @Override
    public void onViewAppeared() {
        // Check whether imperial units are in use
        isImperial  = BHDataManager.getInstance().userInfoExtension.isImperial();

        // When the screen returns during a running track, it restores the started state and
        // replays the last fix through the location callback. This redraws speed, distance and the
        // overlay without waiting for a new fix.
        if (mGpsService!= null && mGpsService.isTracking()) {
            LocationRecorder recorder = mGpsService.getLocationRecorder();
            AgpsTrack track = recorder.getCurrentTrack();
            mAGpsView.setStarted(track.startTime, track.sportType, recorder.isSyncWithBand());
            Location location = recorder.getPreLocation();
            if (location != null) {
                mAGpsView.showUserPosition(location);
                mLocationCallback.onLocationChanged(location, recorder);
            }
        }

        //Get weather data
        int code = 0;
        int temp = 100;
        // 0 and 100 are passed in, and the values WeatherDefaults returns replace them.
        code = WeatherDefaults.weatherId(code, mContext);
        temp = WeatherDefaults.weatherTemp(temp, mContext);
        mAGpsView.updateWeather(code, temp);
    }

    @Override
    public void onViewDisappeared() {
    }

    @Override
    public void setVoiceEnable(boolean enable) {
        // The preference is saved even with no bound service, so a LocationRecorder built later
        // reads the new value in its constructor.
        if (mGpsService != null) {
            mGpsService.setVoiceEnable(enable);
        }
        AGpsUserDefaults.setVoiceEnable(enable, mContext);
    }

    @Override
    public boolean isTracking() {
        return mGpsService != null && mGpsService.isTracking();
    }

    @Override
    public void startTracking(int sportType, boolean syncWithBand) {
        // mLock is static, so every presenter instance shares it, and start and stop requests are
        // serialized across all of them.
        synchronized (mLock) {
            // When unbound, the request is stored and the service is started and bound; the start
            // itself happens from onServiceConnected.
            if (mGpsService == null) {
                mWaitingRequest = new WaitingRequest(sportType, syncWithBand);
                mAGpsView.showBottomMessage("Starting AGps Service...");
                startAGpsService();
            }
            else {
                mGpsService.startAGps(sportType, syncWithBand);
            }
        }
    }

    @Override
    public void stopTracking() {
        synchronized (mLock) {
            if (mGpsService != null) {
                mGpsService.stopAGps();
            }
        }
    }

    @Override
    public void saveTrack() {
        // Needs a bound service. The recorder's current track is inserted into the database, shown
        // as a result and then cleared.
        AgpsTrack track = mGpsService.getLocationRecorder().getCurrentTrack();
        AgpsResultData data = new AgpsResultData(track);
        AGpsSqlHelper dbHelper = new AGpsSqlHelper(mContext);
        dbHelper.insertAGpsTrack(track);
        mAGpsView.showTrackingResult(data);
        clear();
    }

    @Override
    public void clear() {
        // Resets the recorder through the service, then blanks the overlay and shows zero speed
        // and distance in the current units.
        mGpsService.clear();

        mAGpsView.updateTrackOverlay(null);
        if (isImperial) {
            mAGpsView.updateTrackingSpeed("0.0", Units.Distance.mph(mContext));
            mAGpsView.updateTrackingDistance("0.0", Units.Distance.mile(mContext), 0);
        } else {
            mAGpsView.updateTrackingSpeed("0.0", Units.Distance.kph(mContext));
            mAGpsView.updateTrackingDistance("0.0", Units.Distance.km(mContext), 0);
        }
    }

    private boolean isAGpsServiceRunning() {
        return ProtocolUtils.checkServiceRunning(mContext, AGpsService.getServiceName());
    }

    private void bindAGpsService() {
        // Binds only to a service that is already running, so a presenter created mid-track
        // reconnects; otherwise binding waits for startTracking.
        if (isAGpsServiceRunning()) {    // 避免重复启动服务
            Intent intent = new Intent(mContext, AGpsService.class);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void startAGpsService() {
        Intent intent = new Intent(mContext, AGpsService.class);
        // Android 8.0 and later use startForegroundService for this start. The bind follows in
        // both cases so that onServiceConnected delivers the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void startAlarm() {
        // Schedules an RTC wake-up alarm that starts AGpsService now and then every 300000 ms,
        // which is five minutes.
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AGpsService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000L, pendingIntent);
    }

    /**
     * A smaller accuracy radius means a better fix, so the tests run from the tightest bound
     * upward: 40 m fails the 6, 11 and 31 tests and lands on signal3.
     */
    private int signalImageRes(float accuracy) {
        if (accuracy < kSignalAccuracy6)
            return R.mipmap.agps_signal6;
        else if (accuracy < kSignalAccuracy5)
            return R.mipmap.agps_signal5;
        else if (accuracy < kSignalAccuracy4)
            return R.mipmap.agps_signal4;
        else if (accuracy < kSignalAccuracy3)
            return R.mipmap.agps_signal3;
        else if (accuracy < kSignalAccuracy2)
            return R.mipmap.agps_signal2;
        else if (accuracy < kSignalAccuracy1)
            return R.mipmap.agps_signal1;
        else
            return R.mipmap.agps_signal0;
    }

    /**
     * A deferred start that does anything only if the service is still bound when the delayed post
     * fires.
     */
    private class WaitingRequest implements Runnable {
        final int sportType;
        final boolean isSyncWithBand;

        WaitingRequest(int sportType, boolean isSyncWithBand) {
            this.sportType = sportType;
            this.isSyncWithBand = isSyncWithBand;
        }

        @Override
        public void run() {
            if (mGpsService != null) {
                mGpsService.startAGps(sportType, isSyncWithBand);
            }
        }
    }
}
