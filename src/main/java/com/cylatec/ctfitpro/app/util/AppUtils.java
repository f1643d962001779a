package com.cylatec.ctfitpro.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.cylatec.ctfitpro.app.MainPresenter;

import java.lang.ref.WeakReference;

/**
 * App-wide flags and small helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Stamped by MyApplication.onCreate and MainPresenter.onCreate; the application's 4-second
     * fallback connects only while startTime is later than endTime.
     */
    public static long startTime;
    public static long endTime;
    public static MainPresenter mMainPresenter;

    /**
     * Set by the detail screens when they close, so MainActivity skips one presenter onStart.
     */
    public static boolean isSteps, isSleep, isHeart, isBP, isSpO2;
    public static boolean isShare, isFirst, isSearch;

    public static CharSequence getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager());
    }

    /**
     * True only when both the reference and the object it points to are still there.
     */
    public static boolean isWeakPreferenceValid(WeakReference<?> reference) {
        return reference != null && reference.get() != null;
    }

    public static void printHexString(byte b) {
        Log.d("AppUtils", String.format("0x%02X", b & 0xFF));
    }
}
