package com.zaltator.protocol.scanner;

/**
 * One scan-filter rule: advertised names starting with matching are this app's watches, whose DFU
 * bootloader advertises names starting with dfuMatching.
 */
public class BHFilterItem {
    public String matching;
    public String dfuMatching;
    public String deviceType;

    public BHFilterItem(String matching, String dfuMatching, String deviceType) {
        this.matching = matching;
        this.dfuMatching = dfuMatching;
        this.deviceType = deviceType;
    }
}
