/*
 * Lifecycle and date-selection callbacks implemented by every sport presenter shown here.
 */
package com.cylatec.ctfitpro.app.fragments.steps.presenters;

import com.cylatec.ctfitpro.app.widgets.DateBar;

public interface ISportPresenter {
    void onStart();
    void onStop();
    void onDateChanged(DateBar dateBar);
}
