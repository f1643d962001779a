/*
 * Declares the per-flavor product data that ProductConfig forwards each static lookup to.
 */
package com.cylatec.ctfitpro.product.flavor;

import com.zaltator.protocol.scanner.BHFilterItem;

public interface FlavorDelegate {
    BHFilterItem[] defaultFilters();
    String findDfuPrefix(String deviceName);
    String getAppIdForWeChat();
    String getAppTarget();
    String getDeviceType(String deviceName);
}
