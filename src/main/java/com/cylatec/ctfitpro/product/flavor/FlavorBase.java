/*
 * Implements the name-based lookups shared by flavors. Each one scans defaultFilters() in array
 * order and reads from the first item whose matching prefix starts the device name.
 */
package com.cylatec.ctfitpro.product.flavor;

import android.text.TextUtils;

import com.zaltator.protocol.scanner.BHFilterItem;

abstract class FlavorBase implements FlavorDelegate {
    @Override
    public String getDeviceType(String deviceName) {
        // Null or empty names, and names matching no prefix, yield null.
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }
        for (BHFilterItem item : defaultFilters()) {
            if (deviceName.startsWith(item.matching)) {
                return item.deviceType;
            }
        }
        return null;
    }

    @Override
    public String findDfuPrefix(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }

        for (BHFilterItem item : defaultFilters()) {
            if (deviceName.startsWith(item.matching)) {
                return item.dfuMatching;
            }
        }
        return null;
    }
}
