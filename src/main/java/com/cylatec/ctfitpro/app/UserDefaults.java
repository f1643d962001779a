/*
 * Wraps one private SharedPreferences file named UserDefaults with typed getters and setters for
 * app-wide flags, plus generic put and get overloads for any key. Every read opens the file
 * through standard(context), and every write uses apply(), so later reads in the process see the
 * change at once while the disk write happens asynchronously. The default passed to each getter
 * sets first-run behavior: most flags read true until cleared, while privacy agreement, firmware
 * upgrade state and sound effects read false.
 */
package com.cylatec.ctfitpro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class UserDefaults {

    /**
     * Unlike the private keys below, these are public so other code can pass them to the generic
     * put and get methods.
     */
    public final static String FIRMWARE_UPGRADE_CURRENT_STATE = "FIRMWARE_UPGRADE_CURRENT_STATE";
    public final static String FIRMWARE_UPGRADE_FIRMWARE_NAME = "FIRMWARE_UPGRADE_FIRMWARE_NAME";

    private static final String PREMISSIONCOLLECTION = "PREMISSIONCOLLECTION";
    private static final String GPSPREMISSIONCOLLECTION = "GPSPREMISSIONCOLLECTION";
    private static final String SETTING_LOCATION_DETAILS = "SETTING_LOCATION_DETAILS";
    private static final String NOTICE_SYSTEM_APP_FIRST = "NOTICE_SYSTEM_APP_FIRST";
    private static final String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";
    private static final String GUIDE_FIRST_SHOW = "GUIDE_FIRST_SHOW";
    private static final String PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE";
    private static final String NOTICE_PERSONAL_ALL = "NOTICE_PERSONAL_ALL";
    /**
     * getSharedPreferences returns the same cached instance for a name within a process, so
     * calling it on every access does not reload the file.
     */
    private static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults",
                Context.MODE_PRIVATE);
    }
    public static boolean isGpsPermission(Context context) {
        return standard(context).getBoolean(GPSPREMISSIONCOLLECTION, true);
    }

    public static void setGpsPermission(Context context, boolean is) {
        standard(context).edit().putBoolean(GPSPREMISSIONCOLLECTION, is)
                .apply();
    }
    /**
     * Defaults to true, so SplashActivity attaches its permission explanation dialogs on the very
     * first request.
     */
    public static boolean isPermission(Context context) {
        return standard(context).getBoolean(PREMISSIONCOLLECTION, true);
    }

    public static void setPermission(Context context, boolean is) {
        standard(context).edit().putBoolean(PREMISSIONCOLLECTION, is)
                .apply();
    }
    /**
     * Reads true until SplashActivity's saveState stores false after the location notice is
     * confirmed.
     */
    public static boolean isFirstLocationDetail(Context context) {
        return standard(context).getBoolean(SETTING_LOCATION_DETAILS, true);
    }
    public static void setFirstLocationDetail(Context context, boolean is) {
        standard(context).edit().putBoolean(SETTING_LOCATION_DETAILS, is)
                .apply();
    }

    public static boolean isFirstSystem(Context context) {
        return standard(context).getBoolean(NOTICE_SYSTEM_APP_FIRST, true);
    }

    public static void setFirstSystem(Context context, boolean is) {
        standard(context).edit().putBoolean(NOTICE_SYSTEM_APP_FIRST, is)
                .apply();
    }

    /**
     * A missing key reads as not agreed, so a fresh install shows the privacy dialog first.
     */
    public static boolean isPrivacyAgreed(Context context) {
        return standard(context).getBoolean(PREF_PRIVACY_STATE, false);
    }
    /**
     * Takes the value before the context, the reverse of the setters above, and writes through the
     * boolean put overload.
     */
    public static void setPrivacyAgreed(boolean enable, Context context) {
        put(PREF_PRIVACY_STATE, enable, context);
    }
    public static boolean isGuideFirst(Context context) {
        return standard(context).getBoolean(GUIDE_FIRST_SHOW, true);
    }

    public static void setGuideFirst(boolean enable, Context context) {
        put(GUIDE_FIRST_SHOW, enable, context);
    }
    public static boolean isFirmwareUpgrade(Context context) {
        return standard(context).getBoolean(FIRMWARE_UPGRADE_CURRENT_STATE, false);
    }

    public static void setFirmwareUpgrade(boolean enable, Context context) {
        put(FIRMWARE_UPGRADE_CURRENT_STATE, enable, context);
    }

    public static boolean isSoundEffectEnable(Context context) {
        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, false);
    }
    public static void setPrefSoundEffectEnable(Context context, boolean enable) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, enable)
                .apply();
    }
    public static boolean isNoticeEnable(Context context) {
        return  standard(context).getBoolean(NOTICE_PERSONAL_ALL, true);
    }
    public static void setNoticeEnable(Context context, boolean enable) {
        standard(context).edit().putBoolean(NOTICE_PERSONAL_ALL, enable)
                .apply();
    }
    /**
     * String concatenation turns the returned File into its path; a null result from
     * getExternalFilesDir becomes the string "null" instead of throwing.
     */
    public static String getExternalRootPath(Context context){
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "";
    }
    
    // public method

    public static void put(String key, int value,Context context) {
        // Each overload writes through apply; storing another type under an existing key replaces
        // it, and a later get of the old type then throws ClassCastException.
        standard(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, float value,Context context) {
        standard(context).edit().putFloat(key, value).apply();
    }

    public static void put(String key, long value,Context context) {
        standard(context).edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value,Context context) {
        standard(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value,Context context) {
        standard(context).edit().putString(key, value).apply();
    }

    public static boolean get(String key, boolean default_value,Context context) {
        return standard(context).getBoolean(key, default_value);
    }

    public static int get(String key, int default_value,Context context) {
        return standard(context).getInt(key, default_value);
    }

    /**
     * Returns a boxed Float built from getFloat's primitive result, so it is never null.
     */
    public static Float get(String key, float default_value,Context context) {
        return standard(context).getFloat(key, default_value);
    }

    public static long get(String key, long default_value,Context context) {
        return standard(context).getLong(key, default_value);
    }

    /**
     * Unlike the primitive overloads, this returns null when the key is absent and null is passed
     * as the default.
     */
    public static String get(String key, String default_value,Context context) {
        return standard(context).getString(key, default_value);
    }
}
