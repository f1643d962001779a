/*
 * Year tab of the interval sport screen: mode 3, a SportYearPresenter, and averages labelled per
 * month instead of per day.
 */
package com.cylatec.ctfitpro.app.fragments.steps.views;

import android.os.Bundle;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.ISportPresenter;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.SportYearPresenter;

public class NewSportYearFragment extends NewSportIntervalFragment {
    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportYearPresenter(getContext(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has set the day unit, so this overwrite is what every
        // average string uses.
        mUnitPer = getText(R.string.unit_month);
    }

    @Override
    protected int modeForDateBar() {
        return 3;
    }
}
