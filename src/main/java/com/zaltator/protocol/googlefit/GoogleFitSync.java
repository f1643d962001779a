package com.zaltator.protocol.googlefit;

import android.content.Context;

/**
 * Stand-in for the Google Fit upload (no Google Fit library here). No account is ever signed in:
 * hasOAuthPermission() is always false, so BHDataManager never uploads, and every other member
 * does nothing.
 */
public class GoogleFitSync {
    private static final GoogleFitSync ourInstance = new GoogleFitSync();

    public static GoogleFitSync getInstance() {
        return ourInstance;
    }

    private GoogleFitSync() {
    }

    public void init(Context context) {
    }

    public boolean hasOAuthPermission() {
        return false;
    }

    public void deleteStepData(long startTime, long endTime) {
    }

    public void deleteDistanceData(long startTime, long endTime) {
    }

    public void deleteCalories(long startTime, long endTime) {
    }

    public void deleteHeartRate(long startTime, long endTime) {
    }

    public void deleteSleepSession(long dayTime) {
    }

    public void insertStepData(int[] hourSteps, long dayTime) {
    }

    public void insertDistanceData(int[] hourDistance, long dayTime) {
    }

    public void insertCaloriesData(float[] hourCalories, long dayTime) {
    }

    public void insertHeartRateData(int[] hearts, long dayTime) {
    }

    public void insertSleepSessionData(long startTime, long endTime) {
    }
}
