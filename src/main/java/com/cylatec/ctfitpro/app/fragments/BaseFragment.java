/*
 * Base for the app's fragments: caches the host activity and fragment manager on attach, finds the
 * optional title bar and makes itself its click delegate, and routes each title-bar click type to
 * an overridable hook. One lazily created ProgressDialog is shared by the show, change and dismiss
 * helpers. onActivityCreated forwards to onFragmentCreated as a subclass hook, and a left title
 * click pops the fragment by default.
 */
package com.cylatec.ctfitpro.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.protocol.core.BHDataManager;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.widgets.UITitleBar;

public abstract class BaseFragment extends ASFragment implements UITitleBar.ITitleBarDelegate {
    /**
     * Stays null if the layout has no fragment_base_titleBar view; only the two-argument
     * onViewCreated checks for that.
     */
    protected UITitleBar titleBar;
    protected Activity mActivity;
    protected FragmentActivity fragmentActivity;
    protected FragmentManager fragmentManager;
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields hold the same activity, typed as Activity and as FragmentActivity.
        mActivity = getActivity();
        fragmentActivity = getActivity();
        fragmentManager = getFragmentManager();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        titleBar = (UITitleBar) findViewById(R.id.fragment_base_titleBar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks the bar up again if the no-argument onViewCreated left it null.
        if (titleBar == null) {
            titleBar = (UITitleBar) findViewById(R.id.fragment_base_titleBar);
        }

        if (titleBar != null) {

            titleBar.setFillStatusBar(true);
            titleBar.setTitleBarDelegate(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentCreated();
    }

    protected void onFragmentCreated() {
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    public BHDataManager getDataManager(){
        return BHDataManager.getInstance();
    }

    /**
     * Called by HomeFragment and StatisticsFragment when this page becomes the pager's current
     * page; onPageDeselected is called when it leaves.
     */
    public void onPageSelected() {

    }

    public void onPageDeselected() {

    }

    public void showProgressWithMessage(int stringId) {
        showProgressWithMessage(stringId, true);
    }

    /**
     * The dialog is built once, so cancelable only takes effect on the first call: after
     * showProgressWithMessage(id), a later call with (id2, false) still gives a cancelable dialog.
     * While the dialog is showing, the message is left unchanged; use changeProgressDialogMessage
     * for that.
     */
    public void showProgressWithMessage(int stringId, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(cancelable);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(stringId));
            progressDialog.show();
        }
    }

    public void changeProgressDialogMessage(int stringId) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(stringId));
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves through MyApplication.getInstance() rather than the fragment's context.
     */
    protected int getColor(@ColorRes int id) {
        return androidx.core.content.ContextCompat.getColor(MyApplication.getInstance(), id);
    }

    protected Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(MyApplication.getInstance(), id);
    }

    @Override
    public void didClickedTitle(View titleBar, int titleType) {
        // Title types not listed here are ignored.
        switch (titleType) {
            case UITitleBar.UITitleBarStyleMainTitle:
                this.onMainTitleClicked();
                break;
            case UITitleBar.UITitleBarStyleLeftTitle:
                this.onLeftTitleClicked();
                break;
            case UITitleBar.UITitleBarStyleRightTitle:
                this.onRightTitleClicked();
                break;
            case UITitleBar.UITitleBarStyleLeftCenterTitle:
                this.onLeftCenterTitleClicked();
                break;
            case UITitleBar.UITitleBarStyleRightCenterTitle:
                this.onRightCenterTitleClicked();
                break;
        }
    }

    protected void onMainTitleClicked() {

    }

    /**
     * By default the left title acts as a back button.
     */
    protected void onLeftTitleClicked() {
        popOut();
    }

    protected void onLeftCenterTitleClicked() {

    }

    protected void onRightTitleClicked() {

    }

    protected void onRightCenterTitleClicked() {

    }

    /**
     * Pops with the true flag when hosted by a navigation fragment; otherwise falls back to
     * onBackPressed.
     */
    protected void popOut() {
        if (isAttachedToNavigationFragment()) {
            requireNavigationFragment().popFragment(true);
        } else {
            onBackPressed();
        }
    }
}
