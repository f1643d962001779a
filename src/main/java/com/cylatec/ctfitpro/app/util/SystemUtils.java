/*
 * Reads the OS release, device model, brand and the default locale's language code straight from
 * the platform, each on every call.
 */
package com.cylatec.ctfitpro.app.util;

import android.os.Build;

import java.util.Locale;

/**
 * Phone facts added to feedback mails.
 */
public class SystemUtils {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
