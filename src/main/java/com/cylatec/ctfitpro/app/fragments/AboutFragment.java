/*
 * Shows the about screen with a titled navigation bar, the app version read from the package
 * manager, and a privacy agreement link that pushes PrivacyFragment onto the navigation stack. A
 * click listener on the version text counts rapid taps and pushes TestFragment once seven taps
 * arrive with under a second between each.
 */
package com.cylatec.ctfitpro.app.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.mores.views.PrivacyFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.supper.TestFragment;

public class AboutFragment extends BaseFragment {
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /**
     * Returns true where BaseFragment returns false, so this screen gets a NavigationBar, which
     * onNavigationBarCreated then titles.
     */
    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.about_title);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tvAppVersion = (TextView) findViewById(R.id.about_appversion);
        TextView tvAgreementContent = (TextView) findViewById(R.id.string_privacy_agreement);
        tvAgreementContent.setTextColor(getResources().getColor(R.color.uitableview_color_lightGray));
        String mPrivacy = getString(R.string.settings_app_privacy_agreement);
        // Shows the agreement name between 《 and 》 brackets.
        tvAgreementContent.setText("《" + mPrivacy + "》");
        tvAgreementContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              requireNavigationFragment().pushFragment(new PrivacyFragment(), true);
            }
        });
        PackageInfo packageInfo;
        // These fallbacks are shown if the package lookup throws: the name "--" and the code 0.
        String versionName = "--";
        int versionCode = 0;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Version name and code fill the about_app_version format arguments in that order.
        tvAppVersion.setText(getString(R.string.about_app_version, versionName, versionCode));

        tvAppVersion.setOnClickListener(new View.OnClickListener() {
            // The tap count and the time of the last tap live in the listener instance, so they
            // persist across clicks.
            int touchSum = 0;
            long touchMark = 0;

            @Override
            public void onClick(View view) {
                long nowTimeMillis = System.currentTimeMillis();
                // The gap is measured from the previous tap, not the first. For example, taps
                // every 0.8 s give counts 1 to 7 and the seventh opens the test page, while a 1.2
                // s pause restarts the count at 1.
                if (nowTimeMillis - touchMark > 1000) {
                    touchSum = 1;
                } else {
                    touchSum++;
                }
                touchMark = nowTimeMillis;
                if (touchSum > 6) {
                    openReleaseFragment();
                }
            }
        });
    }

    private void openReleaseFragment() {
        requireNavigationFragment().pushFragment(new TestFragment(), true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }
}
