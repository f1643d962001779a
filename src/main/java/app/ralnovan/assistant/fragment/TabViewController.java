package app.ralnovan.assistant.fragment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.widget.ViewPagerExt;

/**
 * Pairs the tab bar with the pager of NavigationFragments; tabs and pages share the addTab order.
 * It is the bar's listener until the activity sets its own; the bar follows the pager.
 */
public class TabViewController implements TabBar.OnTabSelectedListener {
    public ViewPagerExt mViewPagerExt;
    private final TabBar mTabBar;
    private final ArrayList<NavigationFragment> mPages = new ArrayList<>();

    TabViewController(ViewPagerExt pager, TabBar tabBar) {
        mViewPagerExt = pager;
        mTabBar = tabBar;
        tabBar.setOnTabSelectedListener(this);
        // When the app moves the pager itself, the bar highlights the page shown.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabBar.selectTab(position);
            }
        });
    }

    public TabBar getTabBar() {
        return mTabBar;
    }

    public void addTab(TabBarItem item, NavigationFragment page) {
        mTabBar.addItem(item);
        mPages.add(page);
    }

    /**
     * Shows the page at position and highlights its tab.
     */
    @Override
    public void onTabSelected(int position) {
        mTabBar.selectTab(position);
        mViewPagerExt.setCurrentItem(position, false);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    /**
     * Gives the pager its pages once all tabs are added; only the current page is resumed.
     */
    void attachPages(FragmentManager fm) {
        mViewPagerExt.setOffscreenPageLimit(Math.max(1, mPages.size()));
        mViewPagerExt.setAdapter(new FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                NavigationFragment page = (NavigationFragment) super.instantiateItem(container, position);
                mPages.set(position, page);
                return page;
            }
        });
        mViewPagerExt.setCurrentItem(mTabBar.getCurrentSelectedPosition(), false);
    }

    NavigationFragment getCurrentPage() {
        int current = mViewPagerExt.getCurrentItem();
        return current < mPages.size() ? mPages.get(current) : null;
    }
}
