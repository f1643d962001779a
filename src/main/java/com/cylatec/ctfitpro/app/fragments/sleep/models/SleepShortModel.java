package com.cylatec.ctfitpro.app.fragments.sleep.models;

/**
 * Sleep totals for one period. Invalid marks a slot that was not queried (a future day or month).
 */
public class SleepShortModel {

    public int totalSleepMinutes;
    public int totalDeepMinutes;
    public int totalLightMinutes;
    public int totalWakeMinutes;
    /**
     * Defaults of 1; the year query sets both per month.
     */
    public int totalDays = 1;
    public int passedDays = 1;
    private boolean mValid;

    public SleepShortModel(boolean valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }
}
