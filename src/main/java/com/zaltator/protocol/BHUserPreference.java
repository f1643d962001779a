package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Protocol-side preferences. They share the "UserDefaults" file with UserDefaults.
 */
public class BHUserPreference {
    private static final String KEY_NEED_SYNC_USERINFO = "BHUserPreference:NEED_SYNC_USERINFO";

    public static SharedPreferences getDefaultPreference(Context context) {
        return UserDefaults.standard(context);
    }

    /**
     * Set when reading settings, alarms or the device model failed, so they are read again.
     */
    public static void setNeedSyncUserinfo(Context context, boolean needSync) {
        getDefaultPreference(context).edit().putBoolean(KEY_NEED_SYNC_USERINFO, needSync).apply();
    }
}
