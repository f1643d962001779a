package com.cylatec.ctfitpro.app.tool;

import android.Manifest;

/**
 * Permissions the app asks for at start-up on Android 6 and lower (SplashActivity, EasyPermissions);
 * the same set as its list for Android 7.
 */
public class PermissionHelper {

    public static final String[] Needs_Permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
}
