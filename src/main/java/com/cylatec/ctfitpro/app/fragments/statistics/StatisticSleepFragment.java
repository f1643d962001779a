/*
 * Hosts week, month and year sleep pages in a pager and keeps a three-button radio group in step
 * with it. onViewCreated fills mFragments with the three child pages, gives the pager an adapter
 * that serves them by index, and wires two listeners. A radio change moves the pager. A page
 * change checks the matching button and passes deselect and select calls to the child pages.
 * mSelectedPage records which child last got onPageSelected, and the forwarding methods further
 * down index the list with it, so they need onViewCreated to have run first.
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
import com.cylatec.ctfitpro.app.fragments.sleep.views.NewSleepMonthFragment;
import com.cylatec.ctfitpro.app.fragments.sleep.views.NewSleepWeekFragment;
import com.cylatec.ctfitpro.app.fragments.sleep.views.NewSleepYearFragment;

import java.util.ArrayList;

public class StatisticSleepFragment extends BaseFragment {
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Index into mFragments of the page last told it was selected; it starts at 0, the week page.
     */
    private int mSelectedPage = 0;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mRadioGroup = (RadioGroup) findViewById(R.id.sliceView_radioGroup);
        mViewPager = (ViewPager) findViewById(R.id.sleepDetailFragment_viewPager);

        // The list is cleared first so a second onViewCreated, for example after the view is
        // rebuilt, does not append another three pages and grow it to six. The add order fixes the
        // indexes: 0 is week, 1 is month and 2 is year, which is what both listeners below rely
        // on.
        mFragments.clear();
        mFragments.add(new NewSleepWeekFragment());
        mFragments.add(new NewSleepMonthFragment());
        mFragments.add(new NewSleepYearFragment());

        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        // A limit of 3 with only three pages keeps every page attached while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        mSelectedPage = 0;
        // The button is checked before the listener is set, so this first check does not call
        // setCurrentItem.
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
                // The old page is told it is deselected before the new one is selected. Both size
                // checks stop get from throwing if an index falls outside the list.
                if (mSelectedPage < mFragments.size()) {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }
                // Checking a button here fires the radio listener above, which then asks the pager
                // for the position it already shows.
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
        // The selection is passed to the current child only when foregroundFlag is not 1;
        // onViewAppeared below forwards it without that check.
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
     * This field is package-visible and shared by the adapter and both listeners, so the pager
     * shows exactly these instances.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistics_sleep;
    }

    /**
     * Pages come straight from mFragments, so the adapter's count and order always follow that
     * list.
     */
    private class MFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private MFragmentPagerAdapter(FragmentManager fm) {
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
