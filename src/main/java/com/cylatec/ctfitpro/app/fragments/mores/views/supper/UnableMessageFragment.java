/*
 * Shows a screen with one tappable label whose text tells the user whether the ANCS permission
 * still has to be granted, and starts the permission request when the label is tapped.
 * onViewCreated picks the first text from AncsHelper.checkAncsPermission and installs the click
 * handler. The handler asks AncsHelper to request the permission, tagged with a fixed request
 * code. onActivityResult rechecks the permission only for that code and resets the same label.
 * textView is shared between these callbacks, so onViewCreated must run before a result arrives.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views.supper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import app.ralnovan.ancs.AncsHelper;

public class UnableMessageFragment extends BaseFragment {
    /**
     * Matched in onActivityResult so that results of other requests made through this fragment
     * leave the label alone.
     */
    private static final int REQUEST_CODE_AUTHORITY = 6280;
    private TextView textView;
    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.supper_push_message);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        textView = (TextView) findViewById(R.id.message_push_button);
        // Without the permission the label offers the whitelist settings; with it the label offers
        // the restart text.
        if (!AncsHelper.checkAncsPermission(mActivity.getApplicationContext())) {
            textView.setText(R.string.supper_whitelist_settings);
        } else {
            textView.setText(R.string.supper_push_message_settings_restart);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AncsHelper.requestPermissionForAncs(UnableMessageFragment.this, REQUEST_CODE_AUTHORITY);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTHORITY) {
            if (AncsHelper.checkAncsPermission(mActivity.getApplicationContext())) {
                textView.setText(R.string.supper_push_message_settings_restart);
            } else {
                textView.setText(R.string.supper_whitelist_settings);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unable_message;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

}
