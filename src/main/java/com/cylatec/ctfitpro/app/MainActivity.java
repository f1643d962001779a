/*
 * Hosts the app's five bottom tabs, each wrapped in its own navigation stack, and ties the
 * activity lifecycle to a MainPresenter and a BluetoothDelegate. onCreate builds the presenter,
 * publishes it through AppUtils and then creates the delegate; onStart and onStop forward to both,
 * and onActivityResult goes to the delegate. Tab switching is refused while SportFragment.flag is
 * 1. The sport tab at index 1 is reached through showAGpsFragment or showAgpsFragment, which first
 * pop the current tab's stack to its root. Sharing saves a screenshot to the media store and falls
 * back to an in-app share sheet when saving fails.
 */
package com.cylatec.ctfitpro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabActivity;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.helper.ActivityHelper;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.zaltator.protocol.Logger;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.HomeFragment;
import com.cylatec.ctfitpro.app.fragments.SettingFragment;
import com.cylatec.ctfitpro.app.fragments.SportFragment;
import com.cylatec.ctfitpro.app.fragments.StatisticsFragment;
import com.cylatec.ctfitpro.app.fragments.setting.MyFragment;
import com.cylatec.ctfitpro.app.managers.BluetoothDelegate;
import com.cylatec.ctfitpro.app.util.AppUtils;
import app.ralnovan.ancs.AncsHelper;
import com.cylatec.ctfitpro.product.ProductConfig;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends TabActivity implements EasyPermissions.PermissionCallbacks, BluetoothDelegate.BluetoothStateCallback, DialogInterface.OnDismissListener {

    /**
     * Set at the end of onCreate; onStart and onStop call it without a null check, while
     * onActivityResult checks it.
     */
    private BluetoothDelegate mBluetoothDelegate;
    private MainPresenter mMainPresenter;

    private ActivityHelper mActivityHelper = new ActivityHelper();

    /**
     * Navigation stack of the sport tab at index 1, kept apart from the list so both show methods
     * can reach its root SportFragment directly.
     */
    private NavigationFragment mAGpsNavFragment;
    /**
     * Stacks in the same order they are added in onCreateTabs, so a tab bar position indexes the
     * matching stack; cleared there first so a rebuild does not append duplicates.
     */
    private ArrayList<NavigationFragment> mNavigationFragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //App Fragment Fault tolerance
        if (savedInstanceState != null) {
            //Restart from the splash screen in a fresh task
            Intent main = new Intent(this, SplashActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(main);
        }
        StatusBarUtils.setStatusBarTransparent(this, true);
        //Open notification permission pop-up window
        notificationPopout();
        // The static AppUtils.mMainPresenter is pointed at this instance, and the presenter's
        // onCreate sets AppUtils.endTime, which MyApplication's delayed fallback compares against.
        if (mMainPresenter == null)
            mMainPresenter = new MainPresenter(this);
        AppUtils.mMainPresenter = mMainPresenter;
        mMainPresenter.onCreate();
        // The activity is passed twice, as context and as the BluetoothStateCallback that receives
        // onBluetoothStateChanged and onExitWhenBleDisabled.
        mBluetoothDelegate = new BluetoothDelegate(this, this);
    }

    @Override
    protected void onCreateTabs(TabViewController tabViewController) {
        // Swiping is off, so the page changes only through the tab bar listener below, which can
        // refuse a switch.
        tabViewController.mViewPagerExt.setPagingEnabled(false);
        tabViewController.getTabBar().setActiveColor(R.color.color_tabbar_selected);
        tabViewController.getTabBar().setInActiveColor(R.color.writeColor);
        tabViewController.getTabBar().setBarBackgroundColor(R.color.color_titlebar_bg);
        // Position 2 is the home tab, the third one added below; onAttachedToWindow selects it
        // again.
        tabViewController.getTabBar().setFirstSelectedPosition(2);
        mNavigationFragments.clear();

        TabBarItem my = new TabBarItem(R.drawable.selector_tabbar_my, R.string.main_tabbar_my);
        NavigationFragment myNav = NavigationFragment.wrapWithRootFragment(new MyFragment());
        myNav.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(my, myNav);
        mNavigationFragments.add(myNav);

        TabBarItem agps = new TabBarItem(R.drawable.selector_tabbar_sport, R.string.settings_sports);
        NavigationFragment agpsNav = NavigationFragment.wrapWithRootFragment(new SportFragment());
        agpsNav.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(agps, agpsNav);
        mAGpsNavFragment = agpsNav;
        mNavigationFragments.add(agpsNav);

        // The home tab has an icon and an empty title.
        TabBarItem home = new TabBarItem(R.drawable.selector_tabbar_home, "");
        NavigationFragment homeNav = NavigationFragment.wrapWithRootFragment(new HomeFragment());
        homeNav.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(home, homeNav);
        mNavigationFragments.add(homeNav);

        TabBarItem statistics = new TabBarItem(R.drawable.selector_tabbar_statistics, R.string.main_tabbar_statistics);
        NavigationFragment statisticsNav = NavigationFragment.wrapWithRootFragment(new StatisticsFragment());
        statisticsNav.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(statistics, statisticsNav);
        mNavigationFragments.add(statisticsNav);

        TabBarItem more = new TabBarItem(R.drawable.selector_tabbar_setting, R.string.main_tabbar_more);
        NavigationFragment moreNav = NavigationFragment.wrapWithRootFragment(new SettingFragment());
        moreNav.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(more, moreNav);
        mNavigationFragments.add(moreNav);

        tabViewController.getTabBar().setOnTabSelectedListener(new TabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // While flag is 1 the pager is not moved and the end_exercise_back toast is shown
                // instead.
                if (SportFragment.flag == 1) {
                    Toast.makeText(getApplication(), R.string.end_exercise_back, Toast.LENGTH_SHORT).show();
                    return;
                }
                tabViewController.mViewPagerExt.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(int position) {

                // Pairs with onTabSelected: while flag is 1 the bar's selection is moved back to
                // index 1, the sport tab, because the pager was left there.
                if (SportFragment.flag == 1) {
                    tabViewController.getTabBar().selectTab(1);
                }

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        //First boot pop-up card
        if (UserDefaults.isGuideFirst(this)) {
            CardDialogFragment.newInstance().show(getSupportFragmentManager(), "");
        }

    }

    private void notificationPopout() {
        // Asked on every onCreate until AncsHelper reports the permission granted; the dialog
        // cannot be cancelled, so its only button opens the system notification listener settings.
        if (!AncsHelper.checkAncsPermission(this)) {
            AlertDialog.Builder cancelManageDialog = new AlertDialog.Builder(this);
            cancelManageDialog.setCancelable(false);
            cancelManageDialog.setMessage(R.string.turn_on_message_receiving_permissions);
            cancelManageDialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    MainActivity.this.startActivity(intent);
                    dialog.dismiss();


                }
            });
            AlertDialog cancelManageAlertDialog = cancelManageDialog.create();
            cancelManageAlertDialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reselects the home tab each time the window attaches, matching
        // setFirstSelectedPosition(2).
        mTabViewController.onTabSelected(2);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("#### onStart");
        mBluetoothDelegate.onStart();
        // If any of the five AppUtils flags is true, the presenter's onStart is skipped for this
        // one start; all flags are then cleared, so the next onStart runs it. Example: isSleep
        // true skips the call, flags reset, next start proceeds.
        if (!AppUtils.isSteps && !AppUtils.isSleep && !AppUtils.isHeart && !AppUtils.isBP && !AppUtils.isSpO2) {
            mMainPresenter.onStart(getApplicationContext());
        }
        AppUtils.isHeart = false;
        AppUtils.isSleep = false;
        AppUtils.isSteps = false;
        AppUtils.isBP = false;
        AppUtils.isSpO2 = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("#### onStop");
        mBluetoothDelegate.onStop();
        mMainPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("#### onDestroy");
        mMainPresenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BluetoothDelegate delegate = mBluetoothDelegate;
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The app settings dialog appears only when at least one permission was permanently denied
        // and ProductConfig.isPermissionx is false.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (!ProductConfig.isPermissionx)
                new AppSettingsDialog.Builder(this)
                        .build()
                        .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onBluetoothStateChanged(boolean enableOrDisable) {
    }

    @Override
    public void onExitWhenBleDisabled() {
        // Requested by the delegate; the activity simply finishes.
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Back must be pressed twice to exit; otherwise the task is moved to the background.
     *
     * @return true: really exit; false: need to press again to exit.
     */
    @Override
    protected boolean shouldOnBack() {
        // mActivityHelper decides whether this press counts as the second; moveTaskToBack(false)
        // moves the task only when this activity is the task's root.
        if (!mActivityHelper.onTwicePressedToFinish()) {
            moveTaskToBack(false);
            return false;
        }
        return super.shouldOnBack();
    }

    private int getCurrentItem() {
        // Reads the tab bar's position, not the pager's, so it follows the bar even when the
        // listener kept the pager still.
        return mTabViewController.getTabBar().getCurrentSelectedPosition();
    }

    private void setCurrentPage(int page) {
        mTabViewController.mViewPagerExt.setCurrentItem(page);
    }

    public void showAGpsFragment() {
        // From another tab, that tab's stack is popped to its root before the pager moves to 1;
        // setCurrentPage moves only the pager, not the bar selection. On tab 1, only a stack with
        // something pushed above its root is popped.
        if (getCurrentItem() != 1) {
            mNavigationFragments.get(getCurrentItem()).popToRoot(true);
            setCurrentPage(1);
        } else {
            if (mAGpsNavFragment.getTopFragment() != mAGpsNavFragment.getRootFragment()) {
                mAGpsNavFragment.popToRoot(true);
            }
        }
    }

    /**
     * Same navigation as showAGpsFragment, then hands actionId and type to the root SportFragment;
     * MainPresenter passes 1 to open, 2 to stop and 3 to cancel a GPS request.
     */
    public void showAgpsFragment(int actionId, int type) {
        if (getCurrentItem() != 1) {
            mNavigationFragments.get(getCurrentItem()).popToRoot(true);
            setCurrentPage(1);
        } else {
            if (mAGpsNavFragment.getTopFragment() != mAGpsNavFragment.getRootFragment()) {
                mAGpsNavFragment.popToRoot(true);
            }
        }
        // The cast holds because onCreateTabs made a SportFragment the root of this stack.
        SportFragment sportFragment = (SportFragment) this.mAGpsNavFragment.getRootFragment();
        sportFragment.setRequestAction(actionId, type, true);
    }

    public void onShareAction() {
        String savedPath = null;
        try {
            // insertImage returns the saved image's content URI as a string, or null when it
            // cannot store it; a thrown exception also leaves savedPath null, so both cases take
            // the share sheet branch.
            savedPath = MediaStore.Images.Media.insertImage(getContentResolver(), OpenShareHelper.captureScreen(this), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (savedPath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(savedPath));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "分享"));
        } else {
            // Fallback path captures the screen again and hands that bitmap to OpenShareSheet
            // inside a WxShareEntry built with 1.
            WxShareEntry wxShareEntry = new WxShareEntry(1);
            Bitmap bitmap = OpenShareHelper.captureScreen(this);
            wxShareEntry.sharedBitmap = bitmap;
            OpenShareSheet shareSheet = new OpenShareSheet();
            shareSheet.show(this, wxShareEntry);
        }
    }
}
