/*
 * Hosts the blood-oxygen screen. onCreate reads the selected day in milliseconds from the
 * launching intent, and setupView wraps a BloodOxygenFragment carrying that value in a root
 * NavigationFragment inside the activity's frame layout. A back press closes the whole activity.
 * onShareAction turns a screen capture into either a system share chooser or an in-app share
 * sheet.
 */
package com.cylatec.ctfitpro.app.fragments.bloodoxygen;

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
import com.cylatec.ctfitpro.app.fragments.bloodoxygen.views.BloodOxygenFragment;

public class BloodOxygenActivity extends AppCompatActivity {

    private NavigationFragment mNavigationFragment;
    /**
     * Milliseconds of the day to show. It stays 0 when the intent lacks the extra and is forwarded
     * to the fragment under the same key.
     */
    private long selectedDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_oxygen);
        if(getIntent() != null){
            selectedDate = getIntent().getLongExtra("EXTRA_TIME_MILLIES",0);
        }
        StatusBarUtils.setStatusBarTransparent(this, true);
        setupView(savedInstanceState);
    }

    public void setupView(Bundle savedInstanceState) {
        // After a restore the fragment manager has already re-created the navigation fragment, so
        // reusing it here keeps a second copy from being stacked on top.
        if (savedInstanceState != null) {
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
            if (mNavigationFragment != null) return;
        }

        BloodOxygenFragment bloodOxygenFragment = new BloodOxygenFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_TIME_MILLIES",selectedDate);
        bloodOxygenFragment.setArguments(bundle);
        NavigationFragment rootFragment = NavigationFragment.wrapWithRootFragment(bloodOxygenFragment);
        rootFragment.setRootSwipeEnable(false);
        mNavigationFragment = rootFragment;

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.blood_oxygen_framelayout_root, rootFragment, rootFragment.getBackStackName());
        transaction.addToBackStack(rootFragment.getBackStackName());
        transaction.setPrimaryNavigationFragment(mNavigationFragment);
        transaction.commit();
    }


    @Override
    public void onBackPressed() {
        // Finishes directly, because the default handling would pop the root transaction that
        // setupView added to the back stack and leave the container empty.
        finish();
    }

    public void onShareAction() {
        String url = null;
        // insertImage returns null when the image can't be stored, and a thrown exception also
        // leaves url null, so both cases fall through to the share sheet below.
        try {
            // 保存一张当前图片到多媒体
            url = MediaStore.Images.Media.insertImage(getContentResolver(), OpenShareHelper.captureScreen(this), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(url != null){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "分享"));
        }else{
            // The fallback takes a fresh capture rather than reusing the one passed to MediaStore.
            Bitmap bitmap = OpenShareHelper.captureScreen(this);
            WxShareEntry entry = new WxShareEntry(1);
            entry.sharedBitmap = bitmap;
            OpenShareSheet openShareSheet = new OpenShareSheet();
            openShareSheet.show(this, entry);
        }
    }

}
