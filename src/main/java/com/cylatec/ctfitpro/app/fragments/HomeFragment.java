/*
 * Hosts the home dashboard: a ViewPager of child pages for steps, sleep, heart rate, optionally
 * blood pressure, and blood oxygen. The title bar shows the current page's name, with its
 * neighbours' names beside it as tap targets. A page-change listener tells the old page
 * onPageDeselected and the new page onPageSelected, and onViewAppeared re-selects the current
 * page. A ConnectionDelegate, started and stopped with the fragment, switches the left title icon
 * between connected and disconnected images. Tapping that icon while disconnected checks location
 * services and permission before opening the device search page, and the right title forwards to
 * the activity's share action.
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
import com.cylatec.ctfitpro.app.fragments.home.HomeBloodOxygenFragment;
import com.cylatec.ctfitpro.app.fragments.home.HomeBloodPressureFragment;
import com.cylatec.ctfitpro.app.fragments.home.HomeHeartRateFragment;
import com.cylatec.ctfitpro.app.fragments.home.HomeSleepFragment;
import com.cylatec.ctfitpro.app.fragments.home.HomeStepsFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.SearchFragment;
import com.cylatec.ctfitpro.app.managers.ConnectionDelegate;
import com.cylatec.ctfitpro.app.util.AGpsPermissionHelper;
import com.cylatec.ctfitpro.product.ProductConfig;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements ConnectionDelegate.OnConnectionChangedListener {


    private ViewPager mViewPager;

    /**
     * Index in mFragments of the page last told onPageSelected; it starts at page 0.
     */
    private int mSelectedPage = 0;


    /**
     * Created with this fragment as its listener; onStart and onStop below start and stop it.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);
    /**
     * The adapter reads this list directly; its order must match the cases in settitileText.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mViewPager = (ViewPager) findViewById(R.id.sportFragment_viewPager);
        // titleBar is used without a null check, so the layout must contain the base title bar.
        titleBar.setBackground(getResources().getDrawable(R.mipmap.background));
        // Cleared first so a repeated call rebuilds the pages instead of appending duplicates.
        mFragments.clear();
        mFragments.add(new HomeStepsFragment());
        mFragments.add(new HomeSleepFragment());
        mFragments.add(new HomeHeartRateFragment());
        // The TinwooPro flavor leaves out blood pressure, giving four pages instead of five;
        // settitileText has a matching branch.
        if (!ProductConfig.isTinwooProFlavor()) {
            mFragments.add(new HomeBloodPressureFragment());
        }
        mFragments.add(new HomeBloodOxygenFragment());

        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        // The limit equals the page count, for example 5, so every page stays alive while off
        // screen.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mSelectedPage = 0;

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Deselects the previous page before the title and selection move to the new one.
                if (mSelectedPage < mFragments.size()) {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }
                // 设置标题
                settitileText(position);
                // Positions outside the list leave mSelectedPage unchanged.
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
    public void onStart() {
        super.onStart();
        mConnectionDelegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mConnectionDelegate.onStop();
    }


    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The pager listener fires only on page changes, so the current page is notified again
        // each time this fragment reappears.
        mFragments.get(mSelectedPage).onPageSelected();
    }

    @Override
    protected void onLeftCenterTitleClicked() {
        // An empty left-centre text marks the first page, so the tap is ignored there; on page 2
        // it moves to page 1.
        String title = titleBar.getLeftCenterTitleTextView().getText().toString();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    @Override
    protected void onRightCenterTitleClicked() {
        // Empty on the last page; otherwise advances one page, for example from 1 to 2.
        String title = titleBar.getRightCenterTitleTextView().getText().toString();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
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

        // The left title shows the connection icon and only starts a device search while
        // disconnected.
        if (!BHUartBinder.getInstance().isConnected()) {
            gotoSearch();
        }
    }

    private void gotoSearch() {

        // With location services off, shows a non-cancelable dialog whose button opens the system
        // location settings, then returns without searching; the user must tap again afterwards.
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


    /**
     * Sets the main title to the page's name and the centre side titles to its neighbours' names,
     * leaving a side empty at either end; that empty text is what the centre-title handlers test.
     * With the TinwooPro flavor, page 3 is blood oxygen and the last page, so case 4 does nothing.
     */
    private void settitileText(int position) {
        if (!ProductConfig.isTinwooProFlavor()) {
            switch (position) {
                case 0:
                    titleBar.setLeftCenterTitleText("");
                    titleBar.setMainTitleText(getString(R.string.home_steps_text));
                    titleBar.setRightCenterTitleText(getString(R.string.sleep_title));
                    break;
                case 1:
                    titleBar.setLeftCenterTitleText(getString(R.string.home_steps_text));
                    titleBar.setMainTitleText(getString(R.string.sleep_title));
                    titleBar.setRightCenterTitleText(getString(R.string.heartrate_title));
                    break;
                case 2:
                    titleBar.setLeftCenterTitleText(getString(R.string.sleep_title));
                    titleBar.setMainTitleText(getString(R.string.heartrate_title));
                    titleBar.setRightCenterTitleText(getString(R.string.detetion_blood_logogram));
                    break;
                case 3:
                    titleBar.setLeftCenterTitleText(getString(R.string.heartrate_title));
                    titleBar.setMainTitleText(getString(R.string.detetion_blood_logogram));
                    titleBar.setRightCenterTitleText(getString(R.string.fragment_home_blood_oxygen_logogram));
                    break;
                case 4:
                    titleBar.setLeftCenterTitleText(getString(R.string.detetion_blood_logogram));
                    titleBar.setMainTitleText(getString(R.string.fragment_home_blood_oxygen_logogram));
                    titleBar.setRightCenterTitleText("");
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    titleBar.setLeftCenterTitleText("");
                    titleBar.setMainTitleText(getString(R.string.home_steps_text));
                    titleBar.setRightCenterTitleText(getString(R.string.sleep_title));
                    break;
                case 1:
                    titleBar.setLeftCenterTitleText(getString(R.string.home_steps_text));
                    titleBar.setMainTitleText(getString(R.string.sleep_title));
                    titleBar.setRightCenterTitleText(getString(R.string.heartrate_title));
                    break;
                case 2:
                    titleBar.setLeftCenterTitleText(getString(R.string.sleep_title));
                    titleBar.setMainTitleText(getString(R.string.heartrate_title));
                    titleBar.setRightCenterTitleText(getString(R.string.fragment_home_blood_oxygen_logogram));
                    break;
                case 3:
                    titleBar.setLeftCenterTitleText(getString(R.string.heartrate_title));
                    titleBar.setMainTitleText(getString(R.string.fragment_home_blood_oxygen_logogram));
                    titleBar.setRightCenterTitleText("");
                    break;
                case 4:
                    break;
            }
        }

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {
        // The left title icon shows the connected state; onDisconnected swaps in the broken-link
        // icon.
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_connect));
    }

    @Override
    public void onDisconnected() {
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_break));
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_home;
    }

    /**
     * Returns the prebuilt instances from mFragments rather than creating new fragments, so the
     * pager shows the same objects that receive onPageSelected.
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
