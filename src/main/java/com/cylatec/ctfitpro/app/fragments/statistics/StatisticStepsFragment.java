/*
 * Shows week, month and year step pages in a pager and keeps a three-button radio group matched to
 * it. onViewCreated builds the three child pages into mFragments, sets an adapter that hands them
 * out by index, and adds two listeners: choosing a button changes the page, and changing the page
 * checks the right button and moves the deselect and select calls from the old child to the new
 * one. mSelectedPage holds the child that last got onPageSelected. The two forwarding methods
 * below read it and the list, so onViewCreated must run before them.
 */
package com.cylatec.ctfitpro.app.fragments.statistics;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.steps.views.NewSportMonthFragment;
import com.cylatec.ctfitpro.app.fragments.steps.views.NewSportWeekFragment;
import com.cylatec.ctfitpro.app.fragments.steps.views.NewSportYearFragment;

import java.util.ArrayList;

public class StatisticStepsFragment extends BaseFragment {
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * Position of the page that most recently received onPageSelected; 0 means the week page.
     */
    private int mSelectedPage = 0;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mRadioGroup = (RadioGroup) findViewById(R.id.sliceView_radioGroup);
        mViewPager = (ViewPager) findViewById(R.id.stepsFragment_viewPager);

        // Clearing before adding keeps the list at three entries if onViewCreated runs again;
        // without it a rebuilt view would hold six. Week, month and year land at 0, 1 and 2, the
        // positions both listeners use.
        mFragments.clear();
        mFragments.add(new NewSportWeekFragment());
        mFragments.add(new NewSportMonthFragment());
        mFragments.add(new NewSportYearFragment());

        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        // With three pages, an offscreen limit of 3 keeps all of them attached.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        mSelectedPage = 0;
        // No listener is set yet, so checking the week button here leaves the pager alone.
        mRadioGroup.check(R.id.sliceView_radioButton_week);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sliceView_radioButton_week) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.sliceView_radioButton_month) {
                    mViewPager.setCurrentItem(1);
                } else if (checkedId == R.id.sliceView_radioButton_year) {
                    mViewPager.setCurrentItem(2);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Deselect comes before select so the old page is told first. Bounds checks guard
                // every get against positions beyond the list.
                if (mSelectedPage < mFragments.size()) {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }
                // Each check triggers onCheckedChanged, which only requests the page the pager is
                // already on.
                if (position == 0) {
                    mRadioGroup.check(R.id.sliceView_radioButton_week);
                } else if (position == 1) {
                    mRadioGroup.check(R.id.sliceView_radioButton_month);
                } else if (position == 2) {
                    mRadioGroup.check(R.id.sliceView_radioButton_year);
                }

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
    public void onPageSelected() {
        // The call reaches the current child only while foregroundFlag differs from 1, whereas
        // onViewAppeared forwards unconditionally.
        if (MyApplication.foregroundFlag != 1) {
            mFragments.get(mSelectedPage).onPageSelected();
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        mFragments.get(mSelectedPage).onPageSelected();
    }

    /**
     * Declared package-visible and read by the adapter and both listeners, so pages and list
     * entries are the same objects.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistics_steps;
    }

    /**
     * Reads directly from mFragments, so the page count and order match the list.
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
