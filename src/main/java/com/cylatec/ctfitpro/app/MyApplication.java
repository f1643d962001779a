/*
 * Sets up process-wide services once: crash handler, the BLE data and filter managers, fit sync,
 * screen size for bitmap work and the share helper. Counting started activities keeps the static
 * isForeground flag, which MainPresenter reads for GPS stop requests. When
 * UserDefaults.isGuideFirst is false and MainPresenter.onCreate has not updated AppUtils.endTime
 * within four seconds, it builds a context-only MainPresenter so the device start hooks still run.
 */
package com.cylatec.ctfitpro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import app.ralnovan.openshare.OpenShareHelper;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.cylatec.ctfitpro.app.fragments.camera.util.BitmapUtils;
import com.cylatec.ctfitpro.app.managers.BHFilterManager;
import com.cylatec.ctfitpro.app.util.ASCrashHandler;
import com.cylatec.ctfitpro.app.util.AppUtils;
import com.cylatec.ctfitpro.product.ProductConfig;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    /**
     * Application context for static callers; null until onCreate runs.
     */
    private static Context mContext;
    public static boolean isForeground = false;

    public static Context getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Exception handling
        ASCrashHandler.getInstance().init(this);
        //ble
        BHDataManager.getInstance().init(this);
        BHFilterManager.getInstance().init(this);
        mContext = getApplicationContext();
        // Google Fit data synchronization
        GoogleFitSync.getInstance().init(this);
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Screen size captured once at startup; these values are not updated here on configuration
        // changes.
        BitmapUtils.mScreenWidth = dm.widthPixels;
        BitmapUtils.mScreenHeight = dm.heightPixels;

        OpenShareHelper.setAppIdForWeChat(ProductConfig.getAppIdForWeChat());
        OpenShareHelper.getInstance().init(this);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        //Application start time, compared with the time MainPresenter.onCreate ran
        AppUtils.startTime = System.currentTimeMillis();
        //If the main screen has not been created after 4 seconds, start the device connection from here
        if (!UserDefaults.isGuideFirst(getContext())) {
            // The Handler is built on the main thread, so the check runs there four seconds after
            // startup.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Example: startTime 1000 and MainPresenter.onCreate at 2500 sets endTime
                    // 2500, so nothing happens; if it has not run yet, endTime keeps its earlier
                    // value and the fallback presenter is built.
                    if (AppUtils.startTime > AppUtils.endTime) {
                        new MainPresenter(getApplicationContext());
                        Logger.d("Appliaction  onActivityCreated   mMainPresenter  " + AppUtils.mMainPresenter);
                    }
                }
            }, 4000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The protocol layer syncs the language before the framework handles the configuration
        // change.
        BHDataManager.getInstance().syncingLanguage();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Activities between onActivityStarted and onActivityStopped; zero means none is visible.
     */
    private int activityAount = 0;
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityAount++;
            // foregroundFlag becomes 1 on the first start and is not reset anywhere in this class.
            if (activityAount > 0) {
                isForeground = true;
                foregroundFlag = 1;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityAount--;
            if (activityAount == 0) {
                isForeground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // isFirst is set whenever an activity saves state while AppUtils.isShare is false.
            if (!AppUtils.isShare) {
                Logger.d("Appliaction  onActivitySaveInstanceState    AppUtils.isShare");
                AppUtils.isFirst = true;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    public static int foregroundFlag = 0;
}
