/*
 * Matches advertised device names against an ordered list of prefix rules, and round-trips through
 * Gson for caching. Normal names are tested against the matching prefixes in findItem, whose first
 * hit also supplies deviceType and dfuMatching. Bootloader names are tested against the
 * dfuMatching prefixes separately, so a name can pass isDfuMatched without matching any rule's
 * matching prefix.
 */
package com.zaltator.protocol.scanner;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * The scan filter of one app target, as cached and as served in the remote filter file.
 */
public class BHFilterTargetItem {
    public String target;
    public int version;
    public ArrayList<BHFilterItem> searchFilter;

    /**
     * Null when the text is not a filter item.
     */
    public static BHFilterTargetItem fromJson(String json) {
        try {
            // Gson's syntax errors are subclasses of JsonParseException, so malformed text gives
            // null here.
            return new Gson().fromJson(json, BHFilterTargetItem.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public boolean isMatched(String name) {
        return findItem(name) != null;
    }

    public boolean isDfuMatched(String name) {
        if (TextUtils.isEmpty(name) || searchFilter == null) {
            return false;
        }
        for (BHFilterItem item : searchFilter) {
            if (item.dfuMatching != null && name.startsWith(item.dfuMatching)) {
                return true;
            }
        }
        return false;
    }

    public String getDeviceType(String name) {
        BHFilterItem item = findItem(name);
        return item == null ? null : item.deviceType;
    }

    public String findDfuMatching(String name) {
        BHFilterItem item = findItem(name);
        return item == null ? null : item.dfuMatching;
    }

    /**
     * The first rule whose prefix starts the name.
     */
    private BHFilterItem findItem(String name) {
        if (TextUtils.isEmpty(name) || searchFilter == null) {
            return null;
        }
        // Order decides overlaps: with rules "Z3" then "Z37", the name "Z37_4467" takes the first
        // rule's deviceType and dfuMatching. Rules with a null prefix are skipped.
        for (BHFilterItem item : searchFilter) {
            if (item.matching != null && name.startsWith(item.matching)) {
                return item;
            }
        }
        return null;
    }
}
