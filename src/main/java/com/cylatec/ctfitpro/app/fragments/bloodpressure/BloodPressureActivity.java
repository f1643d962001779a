/*
 * Hosts BloodPressureFragment as the root of a NavigationFragment and passes it the day from the
 * "EXTRA_TIME_MILLIES" intent extra (0 when absent) as an argument. It also shares a screenshot of
 * the screen, either through the system chooser or through an OpenShare sheet.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.bloodpressure.views.BloodPressureFragment;

public class BloodPressureActivity extends AppCompatActivity {

    private long selectedDate = 0;
    private NavigationFragment mNavigationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        if (getIntent() != null) {
            selectedDate = getIntent().getLongExtra("EXTRA_TIME_MILLIES", 0);
        }
        StatusBarUtils.setStatusBarTransparent(this, true);
        setupView(savedInstanceState);
    }

    public void setupView(Bundle savedInstanceState) {
        // After recreation, the fragment manager has already restored the primary navigation
        // fragment. Reusing it avoids stacking a second copy, and only when none is found is a new
        // one built.
        if (savedInstanceState != null) {
            // Restore the navigation fragment
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager()
                    .getPrimaryNavigationFragment();
            if (mNavigationFragment != null){
                return;
            }
        }
        BloodPressureFragment root = new BloodPressureFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_TIME_MILLIES", selectedDate);
        root.setArguments(bundle);
        NavigationFragment navigationFragment = NavigationFragment.wrapWithRootFragment(root);
        navigationFragment.setRootSwipeEnable(false);
        mNavigationFragment = navigationFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.blood_pressure_framelayout_root, navigationFragment, navigationFragment.getBackStackName());
        // The back-stack name is recorded, and the fragment is made primary so the lookup in
        // setupView can find it again after a restore.
        transaction.addToBackStack(navigationFragment.getBackStackName());
        transaction.setPrimaryNavigationFragment(mNavigationFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly rather than popping the fragment back stack.
        finish();
    }

    public void onShareAction() {
        String imageUrl = null;
        // Captures the screen and stores it in MediaStore, which yields a URI string. Any
        // exception is printed and leaves imageUrl null, which selects the fallback.
        try {
            imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(),
                    OpenShareHelper.captureScreen(this), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageUrl != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
            // The chooser is started with NEW_TASK set on the share intent.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "分享"));
        } else {
            // When the image could not be stored, a fresh screen capture is handed to the
            // OpenShare sheet instead.
            WxShareEntry wxShareEntry = new WxShareEntry(1);
            wxShareEntry.sharedBitmap = OpenShareHelper.captureScreen(this);
            new OpenShareSheet().show(this, wxShareEntry);
        }
    }
}
