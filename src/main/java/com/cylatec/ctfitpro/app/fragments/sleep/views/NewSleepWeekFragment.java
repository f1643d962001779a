/*
 * Week variant of the sleep interval screen: date-bar and chart mode 1 with a SleepWeekPresenter.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import com.cylatec.ctfitpro.app.fragments.sleep.presenters.ISleepPresenter;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.SleepWeekPresenter;

public class NewSleepWeekFragment extends NewSleepIntervalFragment
{

    @Override
    protected int modeForDateBar() {
        return 1;
    }

    @Override
    protected ISleepPresenter onCreatePresenter() {
        return new SleepWeekPresenter(getContext(), this);
    }
}
