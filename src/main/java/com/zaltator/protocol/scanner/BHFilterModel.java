/*
 * Finds a target's filter by exact, case-sensitive equality on target; the first equal entry wins,
 * and a null list or argument gives null.
 */
package com.zaltator.protocol.scanner;

import java.util.ArrayList;

/**
 * The remote scan-filter file: one filter per app target.
 */
public class BHFilterModel {
    public ArrayList<BHFilterTargetItem> targets;

    public BHFilterTargetItem findTarget(String target) {
        if (targets == null || target == null) {
            return null;
        }
        for (BHFilterTargetItem item : targets) {
            if (target.equals(item.target)) {
                return item;
            }
        }
        return null;
    }
}
