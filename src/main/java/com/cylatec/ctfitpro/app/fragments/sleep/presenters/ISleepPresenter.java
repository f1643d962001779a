/*
 * Lifecycle and date-selection contract that each sleep presenter implements for its view.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.presenters;

import com.cylatec.ctfitpro.app.widgets.DateBar;

public interface ISleepPresenter {
    void onStart();
    void onStop();

    void onDateChanged(DateBar dateBar);
}
