/*
 * Week tab of the interval sport screen: DateBar and chart mode 1 and a SportWeekPresenter; the
 * base onResume re-runs onViewAppeared for this mode only.
 */
package com.cylatec.ctfitpro.app.fragments.steps.views;

import com.cylatec.ctfitpro.app.fragments.steps.presenters.ISportPresenter;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.SportWeekPresenter;

public class NewSportWeekFragment extends NewSportIntervalFragment {
    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportWeekPresenter(getContext(), this);
    }

    @Override
    protected int modeForDateBar() {
        return 1;
    }
}
