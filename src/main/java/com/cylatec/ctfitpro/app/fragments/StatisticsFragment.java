/*
 * Hosts the statistics screen: a two-page ViewPager of step and sleep statistics whose title bar
 * shows the current page's name and its neighbour's name as a tap target. As in HomeFragment,
 * pages are told onPageSelected and onPageDeselected as the user swipes. A ConnectionDelegate,
 * started and stopped with the fragment, swaps the left title icon on connection changes. The left
 * title opens device search when disconnected, and the right title forwards to the activity's
 * share action.
 */
package com.cylatec.ctfitpro.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltator.protocol.core.BHUartBinder;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.views.SearchFragment;
import com.cylatec.ctfitpro.app.fragments.statistics.StatisticSleepFragment;
import com.cylatec.ctfitpro.app.fragments.statistics.StatisticStepsFragment;
import com.cylatec.ctfitpro.app.managers.ConnectionDelegate;
import com.cylatec.ctfitpro.app.util.AGpsPermissionHelper;

import java.util.ArrayList;

public class StatisticsFragment extends BaseFragment implements ConnectionDelegate.OnConnectionChangedListener {


    private ViewPager mViewPager;

    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Index of the page last told onPageSelected.
     */
    private int mSelectedPage = 0;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // titleBar is dereferenced here, so the layout must contain the base title bar.
        titleBar.setBackground(getResources().getDrawable(R.mipmap.background));
        mViewPager = (ViewPager) findViewById(R.id.statisticsFragment_viewPager);
        // Page 0 is steps and page 1 is sleep; settitileText and the centre-title handlers
        // hard-code these positions.
        mFragments.add(new StatisticStepsFragment());
        mFragments.add(new StatisticSleepFragment());

        // No offscreen limit is set; with two pages, the pager's default of one neighbour keeps
        // both alive.
        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        mSelectedPage = 0;

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Deselects the old page before the title and selection move to the new one;
                // positions outside the list leave mSelectedPage unchanged.
                if (mSelectedPage < mFragments.size()) {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }
                // 设置标题
                settitileText(position);
                if (position < mFragments.size()) {
                    mSelectedPage = position;
                    mFragments.get(mSelectedPage).onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Re-notifies the current page each time this fragment reappears, since the pager listener
        // fires only on page changes.
        mFragments.get(mSelectedPage).onPageSelected();
    }


    @Override
    public void onStart() {
        super.onStart();
        mConnectionDelegate.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        mConnectionDelegate.onStop();
    }

    /**
     * Besides setting the titles, moves the pager to the same position; when called from
     * onPageSelected, that is the page already shown. Positions other than 0 and 1 change nothing.
     */
    private void settitileText(int position) {
        switch (position) {
            case 0:
                titleBar.setLeftCenterTitleText("");
                titleBar.setMainTitleText(getString(R.string.home_steps_text));
                titleBar.setRightCenterTitleText(getString(R.string.sleep_title));
                mViewPager.setCurrentItem(0);
                break;
            case 1:
                titleBar.setLeftCenterTitleText(getString(R.string.home_steps_text));
                titleBar.setMainTitleText(getString(R.string.sleep_title));
                titleBar.setRightCenterTitleText("");
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onLeftCenterTitleClicked() {
        // Empty on page 0, so the tap is ignored there; otherwise it jumps straight to page 0.
        String title = titleBar.getLeftCenterTitleTextView().getText().toString();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onRightCenterTitleClicked() {
        // Empty on page 1; otherwise jumps to page 1.
        String title = titleBar.getRightCenterTitleTextView().getText().toString();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mViewPager.setCurrentItem(1);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onRightTitleClicked() {
        // Sharing is only handled when the host is MainActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onShareAction();
        }
    }

    @Override
    protected void onLeftTitleClicked() {

        // Only starts a device search while disconnected.
        if (!BHUartBinder.getInstance().isConnected()) {
            gotoSearch();
        }
    }

    private void gotoSearch() {

        // With location services off, a non-cancelable dialog sends the user to the system
        // location settings and no search starts.
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            builder.setMessage(R.string.agps_message_location_off);
            builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();

                }
            });

            builder.create().show();
            return;
        }
        // Pushes the search page only when requestAGpsPermission1 returns true.
        if (AGpsPermissionHelper.requestAGpsPermission1(fragmentActivity)) {
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setRequestCode(1);
            requireNavigationFragment().pushFragment(searchFragment, true);
        }
    }

    private void show(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {
        // The left title icon reflects the connection state and is set by the delegate's
        // callbacks.
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_connect));
    }

    @Override
    public void onDisconnected() {
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_break));
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_statistics;
    }

    /**
     * Serves the prebuilt instances in mFragments, so the pager shows the same objects that get
     * the selection callbacks.
     */
    private class MFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
