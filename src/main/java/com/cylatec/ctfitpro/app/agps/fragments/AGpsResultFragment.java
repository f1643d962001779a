/*
 * Screen that shows one track result as two swipeable pages, a speed page and a track page, both
 * built from result data passed in through the fragment arguments. create packs the data as a
 * parcelable, and onCreate unpacks it and builds the presenter, whose onStart and onStop follow
 * the fragment's own. Three header labels act as tabs: their texts shift when a page is selected,
 * and tapping them or swiping moves the pager.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.widget.NavigationBar;
import app.ralnovan.assistant.widget.ViewPagerExt;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.presenters.AgpsResultPresenter;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

import java.util.ArrayList;

public class AGpsResultFragment extends BaseFragment implements AgpsResultPresenter.AGpsResultView, View.OnClickListener {

    /**
     * Bundle key shared by create when writing the data and by onCreate when reading it back.
     */
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultPresenter mResultPresenter;
    private AgpsResultData mAgpsResultData;

    private TextView cb_null;
    private TextView cb_details;
    private TextView cb_track;

    private ViewPagerExt mViewPagerExt;
    /**
     * Pages in pager order, with 0 for speed and 1 for track; the adapter, the offscreen limit,
     * settitileText and onClick all rely on this order.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();

    public static AGpsResultFragment create(AgpsResultData agpsResultData) {
        AGpsResultFragment resultFragment = new AGpsResultFragment();
        final Bundle arguments = resultFragment.Arguments();
        arguments.putParcelable(ARGUMENT_RESULT_DATA, agpsResultData);
        return resultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = Arguments();
        // onNavigationBarCreated and onViewCreated both read mAgpsResultData, so it has to be set
        // here before the view is built.
        mAgpsResultData = arguments.getParcelable(ARGUMENT_RESULT_DATA);
        mResultPresenter = new AgpsResultPresenter(this, mAgpsResultData);
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(mAgpsResultData.sportName(getContext()));

        navigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button pops this screen off the back stack.
                fragmentManager.popBackStack();
            }
        });

        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.mipmap.ic_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        cb_null = findViewById(R.id.cb_navigation_null);
        cb_details = findViewById(R.id.cb_navigation_details);
        cb_track = findViewById(R.id.cb_navigation_track);

        cb_null.setOnClickListener(this);
        cb_details.setOnClickListener(this);
        cb_track.setOnClickListener(this);


        mViewPagerExt = findViewById(R.id.agps_result_viewPager);
        mViewPagerExt.setPagingEnabled(true);

        // Cleared first so that a recreated view does not add a second pair of pages to the list.
        mFragments.clear();
        mFragments.add(AgpsResultSpeedFragment.create(mAgpsResultData));
        mFragments.add(AgpsResultTrackFragment.create(mAgpsResultData));

        mViewPagerExt.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // With a limit equal to the page count (2), both pages stay alive, so switching between
        // them does not rebuild either one.
        mViewPagerExt.setOffscreenPageLimit(mFragments.size());
        mViewPagerExt.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end here, so the label texts always follow the page
                // that is actually shown.
                settitileText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * On page 0, cb_null is blank, cb_details shows the detail title and cb_track shows the track
     * title; on page 1 each text moves one label over toward cb_null, leaving cb_track blank. Any
     * other position changes nothing.
     */
    private void settitileText(int position) {
        switch (position) {
            case 0: {
                cb_null.setText("");
                cb_details.setText(R.string.agps_result_tab_detail);
                cb_track.setText(R.string.agps_result_tab_track);

                mViewPagerExt.setCurrentItem(0);
            }
            break;
            case 1: {
                cb_null.setText(R.string.agps_result_tab_detail);
                cb_details.setText(R.string.agps_result_tab_track);
                cb_track.setText("");

                mViewPagerExt.setCurrentItem(1);
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mResultPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mResultPresenter.onStop();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // cb_null selects page 0 and cb_track selects page 1; cb_details has no case here.
        switch (view.getId()) {
            case R.id.cb_navigation_null: {
                mViewPagerExt.setCurrentItem(0);
            }
            break;
            case R.id.cb_navigation_track: {
                mViewPagerExt.setCurrentItem(1);
            }
            break;
        }
    }

    /**
     * Serves pages straight from mFragments, so its count and order follow that list.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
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

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result;
    }

}
