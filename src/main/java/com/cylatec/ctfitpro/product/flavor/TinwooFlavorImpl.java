/*
 * Supplies the Tinwoo flavor's scan filter table, app target and WeChat app id; this is the
 * delegate ProductConfig currently selects. Lookups by device name come from FlavorBase.
 */
package com.cylatec.ctfitpro.product.flavor;

import com.zaltator.protocol.scanner.BHFilterItem;

public class TinwooFlavorImpl extends FlavorBase {
    private static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID_TINWOO";
    private static final String TARGET = "Tinwoo";
    /**
     * Holds no HVT-prefixed entries, so names like HVTZ22 get null from getDeviceType and
     * findDfuPrefix. Because the first matching prefix wins, a name like Z37WL-1 resolves at the
     * Z37 entry.
     */
    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = {
            new BHFilterItem("Z37", "DFU_Z37", "abyx_fit_pro"),
            new BHFilterItem("Z22", "DFU_Z22", "abyx_fit_pro"),
            new BHFilterItem("T37", "DFU_T37", "abyx_fit_pro"),
            new BHFilterItem("T37W", "DFU_T37", "abyx_fit_pro"),
            new BHFilterItem("T37WL", "DFU_T37", "abyx_fit_pro"),
            new BHFilterItem("T37L", "DFU_T37", "abyx_fit_pro"),
            new BHFilterItem("T22", "DFU_T22", "abyx_fit_pro"),
            new BHFilterItem("T22W", "DFU_T22", "abyx_fit_pro"),
            new BHFilterItem("Z37W", "DFU_Z37", "abyx_fit_pro"),
            new BHFilterItem("Z37WL", "DFU_Z37", "abyx_fit_pro"),
            new BHFilterItem("Z22W", "DFU_Z22", "abyx_fit_pro"),
            new BHFilterItem("Z37W", "DFU_Z37", "abyx_fit_pro"),
            new BHFilterItem("Z37WL", "DFU_Z37", "abyx_fit_pro"),
            new BHFilterItem("Z22W", "DFU_Z22", "abyx_fit_pro")
    };

    @Override
    public BHFilterItem[] defaultFilters() {
        // Returns the shared static array itself, so changing its elements changes later lookups
        // across the app.
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }
}
