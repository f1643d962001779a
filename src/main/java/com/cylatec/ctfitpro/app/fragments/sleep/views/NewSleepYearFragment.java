/*
 * Year variant of the sleep interval screen: date-bar and chart mode 3 with a SleepYearPresenter.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import com.cylatec.ctfitpro.app.fragments.sleep.presenters.ISleepPresenter;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.SleepYearPresenter;

public class NewSleepYearFragment extends NewSleepIntervalFragment
{
    @Override
    protected int modeForDateBar() {
        return 3;
    }

    @Override
    protected ISleepPresenter onCreatePresenter() {
        return new SleepYearPresenter(getContext(), this);
    }
}
