/*
 * Shows a settings screen with two tappable rows that send the user to system settings for keeping
 * the app alive. One row opens the battery-optimization exemption list and the other defers to
 * Util for auto-start settings. ignoreBatteryOptimization offers a finer path: it asks the
 * PowerManager whether the app is already exempt, requests an exemption if not, and opens the
 * general list if it is.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views.supper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.util.Util;

public class EasyBrokenFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easy_broken;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.supper_whitelist);
        bar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        findViewById(R.id.electricity_protection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS exists only from API 23 (M), so on
                // older devices the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.self_starting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen that opens is decided entirely by Util, using this
                // fragment's context.
                Util.startToAutoStartSettingNotCompatibility(getContext());
            }
        });
    }

    public void ignoreBatteryOptimization(Activity activity) {

        // The PowerManager comes from the inherited mActivity, while the package name checked and
        // sent comes from the activity argument.
        PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);

        boolean hasIgnored = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The "package:" URI names the app the exemption request is for.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // If no activity can handle the request, nothing opens and the method returns
                // silently.
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(intent);
                }

            } else {
                // The app is already exempt, so the general exemption list is shown instead of a
                // request dialog.
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);

            }
        }


    }
}
