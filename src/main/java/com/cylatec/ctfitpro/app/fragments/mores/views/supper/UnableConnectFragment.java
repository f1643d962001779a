/*
 * Shows a static layout under its own navigation bar, titled with the supper_connect string and
 * drawn to fill the status bar. It also asks its host to hide the shared support navigation bar.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views.supper;

import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

public class UnableConnectFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unable_connect;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.supper_connect);
        navigationBar.setFillStatusBar(true);
    }

    /**
     * Together with shouldCreateNavigationBar returning true, this leaves the fragment's own bar
     * as the only one on screen.
     */
    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
