/*
 * Hosts the heart-rate screen. It reads the requested day from the launching Intent and wraps a
 * HeartRateFragment, which receives that day as an argument, in a NavigationFragment set as the
 * primary navigation fragment. It also offers screen-capture sharing, which the fragment calls
 * from its title bar.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.cylatec.ctfitpro.R;

public class HeartRateActivity extends AppCompatActivity {
    private NavigationFragment mNavigationFragment;
    /**
     * Milliseconds of the day to show; it stays 0 when no "EXTRA_TIME_MILLIES" extra is supplied.
     */
    private long selectedDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        if(getIntent() != null) {
            selectedDate = getIntent().getLongExtra("EXTRA_TIME_MILLIES", 0);
        }
        StatusBarUtils.setStatusBarTransparent(this, true);
        setupView(savedInstanceState);
    }

    public void setupView (Bundle savedInstanceState) {
        // After recreation, the restored primary navigation fragment is reused, so a second
        // fragment stack is not added over it.
        if (savedInstanceState != null) {
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
            if (mNavigationFragment != null) {
                return;
            }
        }
        HeartRateFragment fragment = new HeartRateFragment();
        // pass the selected date on to the fragment
        Bundle bundle = new Bundle();
        // Uses the same key that HeartRateFragment reads to initialise its date bar.
        bundle.putLong("EXTRA_TIME_MILLIES", selectedDate);
        fragment.setArguments(bundle);

        mNavigationFragment = NavigationFragment.wrapWithRootFragment(fragment);
        mNavigationFragment.setRootSwipeEnable(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.heartRate_framelayout_root, mNavigationFragment, mNavigationFragment.getBackStackName());
        transaction.addToBackStack(mNavigationFragment.getBackStackName());
        // Making it the primary navigation fragment lets a later setupView on a restored instance
        // find it through getPrimaryNavigationFragment.
        transaction.setPrimaryNavigationFragment(mNavigationFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Captures the screen and inserts it into MediaStore, then shares its URI through the system
     * chooser. If capture or insertion throws, or the insert returns no path, it falls back to
     * OpenShareSheet with a freshly captured bitmap.
     */
    public void onShareAction() {
        String path = null;
        try {
            Bitmap captureScreen = OpenShareHelper.captureScreen(HeartRateActivity.this);
            path = MediaStore.Images.Media.insertImage(getContentResolver(), captureScreen, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            // NEW_TASK is set on the share intent before it is wrapped in the chooser.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "分享"));
        } else {
            WxShareEntry entry = new WxShareEntry(1);
            entry.sharedBitmap = OpenShareHelper.captureScreen(HeartRateActivity.this);
            OpenShareSheet openShareSheet = new OpenShareSheet();
            openShareSheet.show(HeartRateActivity.this, entry);
        }
    }
}
