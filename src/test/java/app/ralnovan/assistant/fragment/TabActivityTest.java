/*
 * Exercises TabActivity's tab switching and Back handling through Tabs, a subclass that builds
 * three tabs and can veto tab changes. Each tab is a NavigationFragment wrapped around a Page, and
 * a Page claims Back for as long as its exercising flag is set. The tab listener moves the pager
 * only when no exercise runs. While one runs, it selects tab 1 again as soon as the old tab is
 * unselected. shouldOnBack counts how often the activity itself is consulted, so a test can tell
 * whether Back was used up by a pushed page before reaching the activity.
 */
package app.ralnovan.assistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cylatec.ctfitpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabActivityTest {

    public static class Page extends ASFragment {
        /**
         * Set by the test; while true, onBackPressed reports Back as handled.
         */
        boolean exercising;

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(container.getContext());
        }

        /** Like SportFragment: back is blocked while an exercise runs. */
        @Override
        public boolean onBackPressed() {
            return exercising;
        }
    }

    /** Set up the way MainActivity sets up its tabs, with its veto while an exercise runs. */
    public static class Tabs extends TabActivity {
        /**
         * Switched on by the test to make the tab listener refuse changes.
         */
        boolean exerciseRunning;
        /**
         * Number of times the activity was asked about Back; it stays 0 as long as pages take Back
         * first.
         */
        int backAsked;
        final NavigationFragment[] pages = new NavigationFragment[3];

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in force when the activity builds
            // its views.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onCreateTabs(final TabViewController controller) {
            // Swiping is off, so only the tab bar and setCurrentItem can change the page.
            controller.mViewPagerExt.setPagingEnabled(false);
            // Tab 2 starts selected, which is why the first assertion expects pager item 2.
            controller.getTabBar().setFirstSelectedPosition(2);
            for (int i = 0; i < pages.length; i++) {
                pages[i] = NavigationFragment.wrapWithRootFragment(new Page());
                // Any screen pushed onto these pages hides the tab bar; the second test checks the
                // bar goes GONE and comes back.
                pages[i].setForceHideBottomBarWhenPushed(true);
                controller.addTab(new TabBarItem(R.drawable.as_ic_check, "tab" + i), pages[i]);
            }
            controller.getTabBar().setOnTabSelectedListener(new TabBar.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    // While an exercise runs the pager is left untouched, so a tapped tab never
                    // opens.
                    if (!exerciseRunning) {
                        controller.mViewPagerExt.setCurrentItem(position, false);
                    }
                }

                @Override
                public void onTabUnselected(int position) {
                    if (exerciseRunning) {
                        // Tab 1 is the tab the first test sits on when it turns the veto on, so
                        // the highlight returns to where the pager still is.
                        controller.getTabBar().selectTab(1);
                    }
                }

                @Override
                public void onTabReselected(int position) {
                }
            });
        }

        @Override
        protected boolean shouldOnBack() {
            backAsked++;
            // Returns false; after the third Back the test checks that the activity is still not
            // finishing.
            return false;
        }

        /**
         * The tab bar's children are the tab items in order, so clicking child n taps tab n.
         */
        void tapTab(int position) {
            ((LinearLayout) mTabViewController.getTabBar()).getChildAt(position).performClick();
        }
    }

    @Test
    public void vetoedTabTapLeavesPagerAndPutsHighlightBack() {
        Tabs activity = Robolectric.buildActivity(Tabs.class).setup().get();
        assertEquals(2, activity.mTabViewController.mViewPagerExt.getCurrentItem());

        activity.tapTab(1);
        assertEquals(1, activity.mTabViewController.mViewPagerExt.getCurrentItem());

        activity.exerciseRunning = true;
        // Tapping tab 0 under the veto leaves the pager on 1, and the unselect callback puts the
        // highlight back on 1.
        activity.tapTab(0);
        assertEquals(1, activity.mTabViewController.mViewPagerExt.getCurrentItem());
        assertEquals(1, activity.mTabViewController.getTabBar().getCurrentSelectedPosition());
    }

    @Test
    public void pushHidesTabBarAndBackPopsBeforeAskingTheActivity() {
        Tabs activity = Robolectric.buildActivity(Tabs.class).setup().get();
        TabBar bar = activity.mTabViewController.getTabBar();
        Page pushed = new Page();
        pushed.exercising = true;
        // The pushed page blocks Back, so the first press must leave it on top.
        activity.pages[2].pushFragment(pushed, true);
        shadowOf(Looper.getMainLooper()).idle();
        // GONE because every page was set to hide the bottom bar while something is pushed on it.
        assertEquals(View.GONE, bar.getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pages[2].getTopFragment() == pushed);

        pushed.exercising = false;
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The second press pops the page and the bar shows again, yet backAsked is still 0 because
        // the page stack consumed both presses.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, activity.backAsked);

        // At the root nothing is left to pop, so this press is the first to reach the activity,
        // and returning false keeps it open.
        activity.onBackPressed();
        assertEquals(1, activity.backAsked);
        assertFalse(activity.isFinishing());
        assertTrue(activity.pages[2].getTopFragment() == activity.pages[2].getRootFragment());
    }
}
