/*
 * Persists app settings in one private SharedPreferences file named "UserDefaults", reached
 * through standard on every read and write. Named accessors pair a fixed key with a default and go
 * through the typed put and get overloads or standard directly; every write is a single-key apply,
 * so the in-memory value changes at once and the disk write happens in the background. Lists of
 * ThumbData are stored as Gson JSON strings, and Serializable objects as Base64 text of their Java
 * serialization. isFirstLaunch compares the installed version code from ProtocolUtils with the
 * last one stored.
 */
package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.features.dialPlate.ThumbData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class UserDefaults {
    /**
     * Looks the file up by name on each call; MODE_PRIVATE keeps it readable only by this app.
     */
    public static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    /**
     * 判断是否是第一次启动App
     */
    public static boolean isFirstLaunch(Context context) {
        // Any difference, a downgrade included, counts as a first launch and stores the new code:
        // with 0 stored and 12 installed it writes 12 and returns true, so the next call returns
        // false. A failed version lookup yields 0, which matches the unset default and returns
        // false.
        int versionCode = ProtocolUtils.getAppVersionCode(context);
        if (UserDefaults.lastAppVersion(context) != versionCode) {
            UserDefaults.setAppVersion(versionCode, context);
            return true;
        }
        return false;
    }

    private static final String KEY_FIRST_LOADING_DIAL_PLATE = "KEY_FIRST_LOADING_DIAL_PLATE";

    public static boolean isFirstLoading(Context context) {
        // Defaults to true until setFirstLoading stores false.
        return standard(context).getBoolean(KEY_FIRST_LOADING_DIAL_PLATE, true);
    }

    public static void setFirstLoading(Context context, boolean isFirst) {
        standard(context).edit().putBoolean(KEY_FIRST_LOADING_DIAL_PLATE, isFirst).apply();
    }

    private static final String KEY_UPDATE_SETTING_DATA = "KEY_UPDATE_SETTING_DATA";

    public static boolean isUpdateSetting(Context context) {
        return standard(context).getBoolean(KEY_UPDATE_SETTING_DATA, true);
    }

    public static void setUpdateSetting(Context context, boolean isFirst) {
        standard(context).edit().putBoolean(KEY_UPDATE_SETTING_DATA, isFirst).apply();
    }

    private static final String KEY_BASE_MAP_URL = "KEY_BASE_MAP_URL";
    public static void setKeyBaseMapUrl(String keyBaseMapUrl, Context context) {
        UserDefaults.put(KEY_BASE_MAP_URL,keyBaseMapUrl,context);
    }
    public static String getKeyBaseMapUrl(Context context) {
        // Empty string when no URL has been stored.
        return UserDefaults.get(KEY_BASE_MAP_URL,"",context);
    }
    ///获取设备类型
    private static final String KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE";

    public static void setType(String type, Context context) {
        UserDefaults.put(KEY_DEVICE_TYPE,type,context);
    }
    public static String getType(Context context) {
        return UserDefaults.get(KEY_DEVICE_TYPE,"",context);
    }

    private static final String KEY_DEVICE_MODEL = "KEY_DEVICE_MODEL";
    public static void setModel(String model, Context context) {
        UserDefaults.put(KEY_DEVICE_MODEL,model,context);
    }
    public static String getModel(Context context) {
        return UserDefaults.get(KEY_DEVICE_MODEL,"",context);
    }
    private static final String KEY_ThumbData_LIST_DTAT = "KEY_ThumbData_LIST_DTAT";
    public static void setThumbListJson(List<ThumbData> list, Context context) {
        // The whole list replaces the previous JSON under this key.
        String json = new Gson().toJson(list);
        UserDefaults.put(KEY_ThumbData_LIST_DTAT,json,context);
    }
    public static List<ThumbData> getThumbList(Context context) {
        String json = UserDefaults.get(KEY_ThumbData_LIST_DTAT,"",context);
        // Returns null both when nothing was stored and when an empty string was; the anonymous
        // TypeToken keeps the ThumbData element type, without which Gson would build generic maps.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json,new TypeToken<List<ThumbData>>(){}.getType());
        } else {
            return null;
        }
    }

    private static final String KEY_FIRST_LOADING_THUMBDATA_LIST_DATA = "KEY_FIRST_LOADING_THUMBDATA_LIST_DATA";
    /**
     * Same JSON scheme as setThumbListJson but under a separate key, so the two lists are kept
     * apart.
     */
    public static void setLocalityThumbListJson(List<ThumbData> list, Context context) {
        String json = new Gson().toJson(list);
        UserDefaults.put(KEY_FIRST_LOADING_THUMBDATA_LIST_DATA,json,context);
    }
    public static List<ThumbData> getLocalityThumbList(Context context) {
        String json = UserDefaults.get(KEY_FIRST_LOADING_THUMBDATA_LIST_DATA,"",context);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json,new TypeToken<List<ThumbData>>(){}.getType());
        } else {
            return null;
        }
    }

    private static final String PREF_DIAL_PLALT_TIME = "PREF_DIAL_PLALT_TIME";
    public static long thumbTime(Context context) {
        // The 0L literal selects the long overload; passing 0 would call getInt on a key stored
        // with putLong, which SharedPreferences rejects with a ClassCastException.
        return UserDefaults.get(PREF_DIAL_PLALT_TIME,0L,context);
    }
    public static void setThumbTime(long thumbTime, Context context) {
        UserDefaults.put(PREF_DIAL_PLALT_TIME,thumbTime,context);
    }
    /**
     * 设备是否使用Google Fit
     */
    private static final String PREF_GOOGLE_FIT_ENABLE = "PREF_GOOGLE_FIT_ENABLE";
    public static boolean isGoogleFit(Context context) {
        // Defaults to false until set.
        return standard(context).getBoolean(PREF_GOOGLE_FIT_ENABLE, false);
    }
    public static void setGoogleFit(Context context, boolean isFirst) {
        standard(context).edit().putBoolean(PREF_GOOGLE_FIT_ENABLE, isFirst).apply();
    }


    private static final String NOTICE_APP_FIRST_UPLOAD = "NOTICE_APP_FIRST_UPLOAD";
    public static boolean isFirstUpload(Context context) {
        // Defaults to true, so callers see a first upload until false is stored through
        // setFirstUpload.
        return standard(context).getBoolean(NOTICE_APP_FIRST_UPLOAD, true);
    }
    public static void setFirstUpload(Context context, boolean isFirstUpload) {
        standard(context).edit().putBoolean(NOTICE_APP_FIRST_UPLOAD, isFirstUpload).apply();
    }


    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";
    private static int lastAppVersion(Context context) {
        // 0 when nothing is stored, so the first run with any positive version code reports a
        // first launch.
        return standard(context).getInt(PREF_APP_VERSION, 0);
    }
    private static void setAppVersion(int versionCode,Context context) {
        // Uses the int overload, matching the getInt read in lastAppVersion.
        UserDefaults.put(PREF_APP_VERSION, versionCode, context);
    }

    private static final String PREF_US_TEMPERATURE = "PREF_US_TEMPERATURE";
    public static boolean isFirstUS_T(Context context) {
        // Defaults to true until setFirstUS_T stores false.
        return standard(context).getBoolean(PREF_US_TEMPERATURE, true);
    }
    public static void setFirstUS_T(Context context, boolean isFlag) {
        standard(context).edit().putBoolean(PREF_US_TEMPERATURE, isFlag).apply();
    }

    private static final String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";

    public static boolean isPrivacyAgreed(Context context) {
        // The false literal selects the boolean overload; privacy counts as not agreed until set.
        return UserDefaults.get(PREF_PRIVACY_STATE, false, context);
    }

    public static void setPrivacyAgreed(boolean isFlag, Context context) {
        UserDefaults.put(PREF_PRIVACY_STATE, isFlag, context);
    }

    private static final String PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE";
    public static boolean isSoundEffectEnable(Context context) {
        // Sound effects count as enabled when nothing is stored.
        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, true);
    }
    public static void setPrefSoundEffectEnable(Context context, boolean isFlag) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, isFlag).apply();
    }

    public static String getExternalRootPath(Context context) {
        // Only builds the path of a folder named after the package under external storage; nothing
        // here creates it.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
    }


    /**
     * Each put opens its own editor and applies one key, so several puts are separate writes
     * rather than one batch.
     */
    public static void put(String key, int value, Context context) {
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
    public static boolean get(String key, boolean defaultValue, Context context){
        return standard(context).getBoolean(key, defaultValue);
    }
    public static int get(String key, int defaultValue, Context context){
        return standard(context).getInt(key, defaultValue);
    }
    /**
     * Returns a boxed Float though SharedPreferences gives a primitive float.
     */
    public static Float get(String key, float defaultValue, Context context){
        return standard(context).getFloat(key, defaultValue);
    }
    public static long get(String key, long defaultValue, Context context){
        return standard(context).getLong(key, defaultValue);
    }

    public static String get(String key, String defaultValue, Context context){
        return standard(context).getString(key, defaultValue);
    }
    public static void putBean(Context context,String key, Object value){
        // Rejects non-Serializable values, null included since instanceof is false for null,
        // before anything is written.
        if(!(value instanceof Serializable)){
            throw new IllegalArgumentException("the obj must implement Serializble");
        }
        try {
            ByteArrayOutputStream baops =new ByteArrayOutputStream();
            ObjectOutputStream  os =new ObjectOutputStream(baops);
            os.writeObject(value);
            // The serialized bytes are stored as Base64 text because SharedPreferences holds
            // strings, not byte arrays; on IOException the stack trace is printed and the key
            // keeps its old value.
            String bytesults=new String (Base64.encode(baops.toByteArray(),Base64.DEFAULT));
            standard(context).edit().putString(key, bytesults).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static Object getBean(Context context, String key) {
        Object o = null;
        try {
            String bytes =  standard(context).getString(key, "");
            // Returns null when the key is missing or empty, without trying to decode.
            if(bytes.equals("")){
                return null;
            }
            byte[] decode = Base64.decode(bytes.getBytes(), Base64.NO_PADDING);
            ByteArrayInputStream bis = new ByteArrayInputStream(decode);
            ObjectInputStream oin = new ObjectInputStream(bis);
             o = oin.readObject();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return o;
    }
}
