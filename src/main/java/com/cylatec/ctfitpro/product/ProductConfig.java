/*
 * Holds app-wide product settings and forwards scanner, firmware-update and app-identity lookups
 * to one flavor delegate, which is picked once when the class loads. Creating that delegate also
 * assigns FLAVOR. Every static lookup method then reads through the same shared instance.
 */
package com.cylatec.ctfitpro.product;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltator.protocol.scanner.BHFilterItem;
import com.cylatec.ctfitpro.product.flavor.DefaultFlavorImpl;
import com.cylatec.ctfitpro.product.flavor.FlavorDelegate;
import com.cylatec.ctfitpro.product.flavor.TinwooFlavorImpl;

/**
 * All variables that will be use through whole systems.
 */
public class ProductConfig {
    /**
     * Built during static initialization, in textual order, before the later static fields. FLAVOR
     * must keep having no initializer, or its declaration would overwrite the value set during
     * this call.
     */
    private static final FlavorDelegate sFlavorDelegate = getFlavorDelegate();

    public static boolean isCtfitProFlavor() {
        return false;
    }

    public static boolean isTinwooProFlavor() {
        return true;
    }

    private static FlavorDelegate getFlavorDelegate() {
        FLAVOR = "tinwoopro";

        // With isTinwooProFlavor returning true, this yields a TinwooFlavorImpl.
        if (isTinwooProFlavor()) {
            return new TinwooFlavorImpl();
        } else {
            return new DefaultFlavorImpl();
        }
    }

    /**
     * Default filter items for BLE devices scan
     */
    public static BHFilterItem[] getFilterItems() {
        return sFlavorDelegate.defaultFilters();
    }

    public static String findDfuPrefix(String deviceName) {
        return sFlavorDelegate.findDfuPrefix(deviceName);
    }

    public static String getAppTarget() {
        return sFlavorDelegate.getAppTarget();
    }

    public static String getDeviceType(String deviceName) {
        return sFlavorDelegate.getDeviceType(deviceName);
    }

    public static final String HTTP_URL_FILTER = "http://vendor.example/uploads/firmware/bh_scan_filter.json";
    // Assigned while the flavor delegate is created
    public static String FLAVOR;
    /**
     * Format template that takes, in order, a string, an integer and a string.
     */
    public static String HTTP_URL_FIRMWARE_UPGRADE = "http://vendor.example/ota2/test/check.php?devicemodel=%s&ver=%d&did=%s";

    public static final String HTTP_URL_APP_UPDATE = "http://vendor.example/cust/ctfit/test/ctfit.json";

    public static boolean isPermissionx = false;

    public static String getAppIdForWeChat() {
        return sFlavorDelegate.getAppIdForWeChat();
    }

    public static boolean checkApkExist(Context context, String packagename) {
        // Null or empty names count as absent without asking the package manager.
        if (TextUtils.isEmpty(packagename))
            return false;
        try {
            // Success means the package manager knows the package, including one uninstalled with
            // its data kept; NameNotFoundException maps to false.
            context.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
