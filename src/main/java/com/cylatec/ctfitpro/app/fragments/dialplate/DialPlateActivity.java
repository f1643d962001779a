/*
 * Hosts the watch-face screens in a NavigationFragment whose root is DialPlateFragment. After
 * recreation it reuses the restored navigation fragment instead of adding a second one. Back goes
 * to the top screen, then pops pushed screens, and finishes the activity on the root.
 * onShareAction saves a screen capture to the media store and offers a share chooser, or opens the
 * WeChat share sheet with the capture when saving gives no Uri.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.cylatec.ctfitpro.R;

/**
 * Hosts the watch-face screens (DialPlateFragment and what it pushes), opened from More.
 */
public class DialPlateActivity extends AppCompatActivity {

    private NavigationFragment mNavigationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_plate);
        // drawBehind lays the screens out under the transparent status bar, so their bars pad
        // themselves by its height.
        StatusBarUtils.setStatusBarTransparent(this, true);
        setupView(savedInstanceState);

    }

    public void setupView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The fragment manager has already restored the navigation fragment; reusing it avoids
            // stacking a new one over it. When none is found, a fresh one is built below.
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
            if (mNavigationFragment != null) {
                return;
            }
        }
        DialPlateFragment f = new DialPlateFragment();
        NavigationFragment navigationFragment = NavigationFragment.wrapWithRootFragment(f);
        navigationFragment.setRootSwipeEnable(false);
        mNavigationFragment = navigationFragment;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.dial_plate_framelayout_root, navigationFragment, navigationFragment.getBackStackName());
        transaction.addToBackStack(navigationFragment.getBackStackName());
        // Being the primary navigation fragment is what lets setupView find it again through
        // getPrimaryNavigationFragment after recreation.
        transaction.setPrimaryNavigationFragment(mNavigationFragment);
        transaction.commit();
    }

    /**
     * Back goes to the top screen first (the dial upload screens block it), then pops pushed
     * screens; on the dial list it closes the activity.
     */
    @Override
    public void onBackPressed() {
        ASFragment top = mNavigationFragment == null ? null : mNavigationFragment.getTopFragment();
        if (top != null && top.onBackPressed()) return;
        // Compared by identity: with only the root left, or no navigation fragment at all, nothing
        // is popped and the activity finishes.
        if (top != null && top != mNavigationFragment.getRootFragment()) {
            mNavigationFragment.popFragment(true);
            return;
        }
        finish();
    }

    public void onShareAction() {
        //get screenshot image
        String url = null;
        try {
            // insertImage returns the saved image's Uri as a string, or null when saving fails; a
            // thrown exception also leaves url null, which selects the WeChat branch.
            url = MediaStore.Images.Media.insertImage(getContentResolver(), OpenShareHelper.captureScreen(this), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (url != null) {
            // 由文件得到uri
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "分享"));
        } else {
            //wx share
            WxShareEntry entry = new WxShareEntry(1);
            entry.sharedBitmap = OpenShareHelper.captureScreen(this);

            OpenShareSheet shareSheet = new OpenShareSheet();
            shareSheet.show(this, entry);
        }


    }
}
