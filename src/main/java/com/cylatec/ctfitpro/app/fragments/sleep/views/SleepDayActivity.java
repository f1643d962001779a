/*
 * Hosts the single-day sleep screen. It reads the chosen day's time from the launching intent and
 * wraps a SleepDayFragment carrying that time in a navigation container fragment. On recreation
 * the restored container is reused rather than adding a second one. It also offers a screenshot
 * share, which the fragment triggers from its title bar.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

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

public class SleepDayActivity  extends AppCompatActivity {

    private NavigationFragment mNavigationFragment;

    /**
     * Milliseconds handed on to the fragment; stays 0 when the intent has no EXTRA_TIME_MILLIES
     * extra.
     */
    private long selectedDate = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_sleep_day );

        Intent dateIntent = getIntent();
        if (dateIntent != null) {
            selectedDate = dateIntent.getLongExtra("EXTRA_TIME_MILLIES", 0);
        }

        StatusBarUtils.setStatusBarTransparent( this, true );
        setupView( savedInstanceState );
    }

    public void setupView( Bundle savedInstanceState){
        // After a configuration change the fragment manager has already restored the primary
        // container, so adding another would stack two copies.
        if ( savedInstanceState != null ) {
            mNavigationFragment = (NavigationFragment)getSupportFragmentManager().getPrimaryNavigationFragment();
            if ( mNavigationFragment != null ) {
                return;
            }
        }

        SleepDayFragment fragment = new SleepDayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_TIME_MILLIES", selectedDate);
        fragment.setArguments(bundle);
        mNavigationFragment = NavigationFragment.wrapWithRootFragment(fragment);
        // Root swiping is off, so the screen closes through onBackPressed or the title buttons.
        mNavigationFragment.setRootSwipeEnable(false);

        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        transaction.add( R.id.sleep_framelayout_root, mNavigationFragment, mNavigationFragment.getBackStackName() );
        transaction.addToBackStack( mNavigationFragment.getBackStackName() );
        // Marking it primary is what lets the restore path above find it through
        // getPrimaryNavigationFragment.
        transaction.setPrimaryNavigationFragment( mNavigationFragment );
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onShareAction() {
        String shareImgUri = null;
        // A failure while capturing or saving leaves shareImgUri null and leads to the share-sheet
        // path.
        try {
            Bitmap bitmap = OpenShareHelper.captureScreen(this);
            shareImgUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                    null, null);
        } catch (Exception e ) {
            e.printStackTrace();
        }

        // A saved image is offered to any app that accepts an image stream through the system
        // chooser.
        if (shareImgUri != null ) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareImgUri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享"));
        } else {
            // The fallback takes a fresh screenshot and shows the library share sheet with it.
            WxShareEntry wxShareEntry = new WxShareEntry(1);
            wxShareEntry.sharedBitmap = OpenShareHelper.captureScreen(this);
            new OpenShareSheet().show(this, wxShareEntry);
        }
    }
}
