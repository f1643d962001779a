package com.zaltator.protocol.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zaltator.protocol.BHUserPreference;

/**
 * After the phone rebooted, the watch may have changed its state, so the first reconnect scans
 * for it instead of connecting directly. A reboot is seen from the boot time moving since the
 * flag was last written.
 */
public class BootHelper {
    private static final String KEY_NEEDS_RESCANNING = "BootHelper:NEEDS_RESCANNING";
    private static final String KEY_BOOT_TIME = "BootHelper:BOOT_TIME";
    private static final long BOOT_TIME_TOLERANCE = 60 * 1000L;

    public static boolean isNeedsReScanning(Context context) {
        SharedPreferences preference = BHUserPreference.getDefaultPreference(context);
        long lastBootTime = preference.getLong(KEY_BOOT_TIME, 0L);
        return preference.getBoolean(KEY_NEEDS_RESCANNING, false)
                || Math.abs(bootTime() - lastBootTime) > BOOT_TIME_TOLERANCE;
    }

    public static void setNeedsReScanning(Context context, boolean needsReScanning) {
        BHUserPreference.getDefaultPreference(context).edit()
                .putBoolean(KEY_NEEDS_RESCANNING, needsReScanning)
                .putLong(KEY_BOOT_TIME, bootTime())
                .apply();
    }

    private static long bootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
