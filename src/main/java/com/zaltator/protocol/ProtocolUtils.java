/*
 * Static helpers that read app and device state from an Android Context: the installed version
 * code, whether the locale country is one of four codes, whether a named service is running,
 * whether the app holds notification listener access, and byte-array equality. Two public static
 * fields are mutable state any caller can read or set.
 */
package com.zaltator.protocol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class ProtocolUtils {
    public static String dfu_name;
    public static boolean isObtainModel = false;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Returns 0 when the package lookup fails; UserDefaults.isFirstLaunch compares this value with
     * the stored one.
     */
    public static int getAppVersionCode(Context context) {
        int appCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appCode;
    }

    public static boolean isUS(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.equals("AS") || country.equals("UM") || country.equals("US") || country.equals("VI");
    }
    public static boolean checkServiceRunning(Context context,String serviceName){
        ActivityManager activityManager = (ActivityManager) context.getSystemService((Context.ACTIVITY_SERVICE));
        // At most 100 running services are returned, so a service beyond that count is not found.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
        if(services.size() < 1){
            return false;
        }
        boolean isFlag = false;
        for (ActivityManager.RunningServiceInfo info : services){
            if(info.service.getClassName().equals(serviceName)){
                isFlag = true;
                break;
            }
        }
        return isFlag;
    }
    @Deprecated public static boolean checkNotificationAuthority(Context context) {
        boolean flag = false;
        String pkgName = context.getPackageName();
        String string = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (TextUtils.isEmpty(string)) {
            return flag;
        }
        // The secure setting holds flattened component names separated by colons; any component
        // belonging to this app's package counts as access granted.
        String[] names = string.split(":");
        for (int i = 0; i < names.length; i++) {
            ComponentName cn = ComponentName.unflattenFromString(names[i]);
            if (cn != null) {
                if (TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return flag;
    }
    public static boolean equals(byte[] a, byte[] a2) {
        // The identity check returns true for the same array, including two null references,
        // before lengths are compared.
        if (a == a2)
            return true;
        if (a.length != a2.length)
            return false;
        for (int i = 0, j = 0; i < a.length; i++, j++) {
            if (a[i] != a2[j])
                return false;
        }
        return true;
    }
}
