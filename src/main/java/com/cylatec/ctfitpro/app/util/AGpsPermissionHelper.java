package com.cylatec.ctfitpro.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks for location (device search, GPS tracks) and the camera. Each request
 * returns true when everything is already granted; otherwise it asks the system and returns false,
 * and the user taps again after granting.
 */
public class AGpsPermissionHelper {

    private static final int REQUEST_CODE_LOCATION = 0x4701;
    private static final int REQUEST_CODE_CAMERA = 0x4702;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static boolean isLocationEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    public static boolean requestAGpsPermission(Activity activity) {
        return request(activity, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
    }

    public static boolean requestAGpsPermission1(FragmentActivity activity) {
        return requestAGpsPermission(activity);
    }

    /**
     * The camera, and below Android 10 also storage, where the photos are written.
     */
    public static boolean requestCamaresPermission(Activity activity) {
        String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        return request(activity, permissions, REQUEST_CODE_CAMERA);
    }

    private static boolean request(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }
}
