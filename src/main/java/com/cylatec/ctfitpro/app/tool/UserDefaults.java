/*
 * Stores app settings in one private SharedPreferences file named UserDefaults. Named accessors
 * cover privacy consent, the guide flag and sound effects, while the generic put and get overloads
 * handle any key. It also picks an external pictures directory by API level.
 */
package com.cylatec.ctfitpro.app.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

public class UserDefaults {
    private final static String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";
    private final static String GUIDE_FIRST_SHOW = "GUIDE_FIRST_SHOW";
    private final static String PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE";
    private final static String  SWITCH_HOME_PAGE_INTERFACE= "SWITCH_HOME_PAGE_INTERFACE";
    /**
     * Public, unlike the other keys, so code outside this class can use them with the generic put
     * and get overloads.
     */
    public final  static String PERSON_SETTING_BLOOD_MIN = "PERSON_SETTING_BLOOD_MIN";
    public final  static String PERSON_SETTING_BLOOD_MAX = "PERSON_SETTING_BLOOD_MAX";

    private static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed(Context context) {
        return standard(context).getBoolean(PREF_PRIVACY_STATE, false);
    }

    public static void setPrivacyAgreed(boolean agreed, Context context) {
        put(PREF_PRIVACY_STATE, agreed, context);
    }

    public static boolean isGuideFirst(Context context) {
        // Defaults to true, so the guide counts as first-shown until setGuideFirst stores false.
        return standard(context).getBoolean(GUIDE_FIRST_SHOW, true);
    }

    public static void setGuideFirst(boolean agreed, Context context) {
        put(GUIDE_FIRST_SHOW, agreed, context);
    }

    public static boolean isSoundEffectEnable(Context context) {

        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, false);

    }

    /**
     * Writes the same key that isSoundEffectEnable reads, which defaults to off.
     */
    public static void setPrefSoundEffectEnable(Context context, boolean enable) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, enable).apply();
    }


    public static String getExternalRootPath(Context context) {
        // From API 30 on, this returns the shared public Pictures directory; below that, the
        // app-specific Pictures folder on external storage. Appending an empty string turns the
        // File into its path text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "";
        } else {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "";
        }
    }


    public static void put(String key, int value, Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get already sees the value.
        standard(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, float value, Context context) {
        standard(context).edit().putFloat(key, value).apply();
    }


    public static void put(String key, long value, Context context) {
        standard(context).edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value, Context context) {
        standard(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        standard(context).edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when a key holds another type, and the put
     * overload follows the argument's static type. So put(k, 1, ctx) stores an int, and get(k, 1L,
     * ctx) then fails.
     */
    public static boolean get(String key, boolean value, Context context) {
        return standard(context).getBoolean(key, value);
    }

    public static int get(String key, int value, Context context) {
        return standard(context).getInt(key, value);
    }

    public static Float get(String key, float value, Context context) {
        return standard(context).getFloat(key, value);
    }


    public static long get(String key, long value, Context context) {
        return standard(context).getLong(key, value);
    }

    public static String get(String key, String value, Context context) {
        return standard(context).getString(key, value);
    }


}
