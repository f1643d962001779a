/*
 * Declares the two sides of a tracking screen. The view renders the position, tracking progress,
 * the track line, GPS signal, weather and the final results. The presenter starts, stops, saves
 * and clears tracking and follows the view's lifecycle callbacks. Only the interfaces are defined
 * here.
 */
package com.cylatec.ctfitpro.app.agps.contracts;

import android.location.Location;

import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrackPoint;

import java.util.List;

public class AGpsContract {
    public interface AGpsView {
        void showUserPosition(Location location);
        void setStarted(long startTime, int sportType, boolean isVoiceEnable);
        void setFinish();
        void showToast(CharSequence text);
        void showBottomMessage(CharSequence content);
        /**
         * Distance comes as an already formatted string with a separate unit label, so the view
         * does no unit conversion.
         */
        void updateTrackingDistance(String distance, CharSequence unit, int minFraction);
        void updateTrackingSpeed(String speed, CharSequence unit);
        void updateTrackOverlay(List<AgpsTrackPoint> points);
        void updateGpsSignal(int gpsSignal);
        void showAlertToSaveTracking(CharSequence message);
        void showTrackingResult(AgpsResultData resultData);
        void updateWeather(int weatherIcon, int weatherTemp);
    }
    public interface AGpsPresenter {
        boolean isTracking();

        void setVoiceEnable(boolean enable);
        void startTracking(int sportType, boolean isVoiceEnable);
        void stopTracking();
        void saveTrack();
        void clear();

        /**
         * These three callbacks let the presenter follow the screen's lifecycle.
         */
        void onViewAppeared();
        void onViewDisappeared();
        void onDestroy();
    }
}
