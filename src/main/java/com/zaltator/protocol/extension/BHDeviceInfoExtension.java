/*
 * Holds one BHDeviceInfo for the bound watch and mirrors it into the default preferences under
 * five keys. newInstance restores it, onDeviceConnected updates and saves it, and onDeviceRemoved
 * resets it and deletes the keys. Model and factory are byte arrays, so they go through Base64 in
 * both directions.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zaltator.protocol.BHUserPreference;
import com.zaltator.protocol.data.BHDeviceInfo;

/**
 * The bound watch: name and MAC from the connection, model/factory/version from the device-model
 * reply. Kept in preferences so the app can reconnect after a restart.
 */
public class BHDeviceInfoExtension {
    /**
     * The class-name prefix keeps these keys apart from other entries in the shared default
     * preferences.
     */
    private static final String KEY_NAME = "BHDeviceInfoExtension:NAME";
    private static final String KEY_MAC = "BHDeviceInfoExtension:MAC";
    private static final String KEY_MODEL = "BHDeviceInfoExtension:MODEL";
    private static final String KEY_FACTORY = "BHDeviceInfoExtension:FACTORY";
    private static final String KEY_VERSION = "BHDeviceInfoExtension:VERSION";

    /**
     * Replaced rather than cleared when the watch changes, so an object returned earlier by
     * getDeviceInfo keeps the old values.
     */
    private BHDeviceInfo deviceInfo = new BHDeviceInfo();

    public static BHDeviceInfoExtension newInstance(Context context) {
        BHDeviceInfoExtension extension = new BHDeviceInfoExtension();
        SharedPreferences preference = BHUserPreference.getDefaultPreference(context);
        BHDeviceInfo info = extension.deviceInfo;
        info.deviceName = preference.getString(KEY_NAME, null);
        info.macAddress = preference.getString(KEY_MAC, null);
        String model = preference.getString(KEY_MODEL, null);
        // A missing key leaves the field as a new BHDeviceInfo has it. NO_WRAP matches the
        // encoding in saveToPreference.
        if (model != null) info.dev_model = Base64.decode(model, Base64.NO_WRAP);
        String factory = preference.getString(KEY_FACTORY, null);
        if (factory != null) info.factory = Base64.decode(factory, Base64.NO_WRAP);
        // Without a stored version the current value serves as the default, so it stays unchanged.
        info.dev_version = preference.getInt(KEY_VERSION, info.dev_version);
        return extension;
    }

    /**
     * Payload of the unbind command (06 00 81 len …): a single unbind code.
     */
    public static byte[] getUnbondBytes() {
        // A new array on every call, so a caller can change it freely.
        return new byte[]{0x01};
    }

    public BHDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getMacAddress() {
        return deviceInfo.macAddress;
    }

    public String getDeviceName() {
        return deviceInfo.deviceName;
    }

    public int getDeviceVersion() {
        return deviceInfo.dev_version;
    }

    /**
     * A different watch starts with empty model info until its model reply arrives.
     */
    public void onDeviceConnected(Context context, String deviceAddress, String deviceName) {
        // Example: reconnecting to the same MAC keeps model, factory and version, while another
        // MAC starts from a fresh BHDeviceInfo. A null address keeps the old info but then stores
        // null as its MAC.
        if (deviceAddress != null && !deviceAddress.equals(deviceInfo.macAddress)) {
            deviceInfo = new BHDeviceInfo();
        }
        deviceInfo.macAddress = deviceAddress;
        deviceInfo.deviceName = deviceName;
        // Saved right away so that a restart reconnects to this watch.
        saveToPreference(context);
    }

    public void saveToPreference(Context context) {
        BHUserPreference.getDefaultPreference(context).edit()
                .putString(KEY_NAME, deviceInfo.deviceName)
                .putString(KEY_MAC, deviceInfo.macAddress)
                .putString(KEY_MODEL, Base64.encodeToString(deviceInfo.dev_model, Base64.NO_WRAP))
                .putString(KEY_FACTORY, Base64.encodeToString(deviceInfo.factory, Base64.NO_WRAP))
                .putInt(KEY_VERSION, deviceInfo.dev_version)
                .apply();
    }

    public void removeFromPreference(Context context) {
        // Removes all five keys written by saveToPreference, so the next newInstance starts with
        // empty fields.
        BHUserPreference.getDefaultPreference(context).edit()
                .remove(KEY_NAME).remove(KEY_MAC).remove(KEY_MODEL).remove(KEY_FACTORY).remove(KEY_VERSION)
                .apply();
    }

    /**
     * Forgets the bound watch, so no reconnect is attempted until another one is chosen.
     */
    public void onDeviceRemoved(Context context) {
        // The in-memory copy is reset too, so the getters return null until the next
        // onDeviceConnected.
        deviceInfo = new BHDeviceInfo();
        removeFromPreference(context);
    }
}
