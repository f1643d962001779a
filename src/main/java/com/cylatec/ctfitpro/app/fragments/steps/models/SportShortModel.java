/*
 * Holds one day's or one month's sport totals plus a validity flag. Models built as invalid stand
 * for days or months that are still after now.
 */
package com.cylatec.ctfitpro.app.fragments.steps.models;

public class SportShortModel {

    public int steps;
    public int calories;
    public float distanceInKm;
    public float calorieCR = 0;
    public int calorieAchievedDays = 0;
    public int monthStepsReachTargetDays  = 0;
    public int totalDays = 1;
    public int passedDays = 1;
    private boolean mValid;


    public SportShortModel(boolean valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }
}
