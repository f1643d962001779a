package com.zaltator.protocol.data;

/**
 * One run of consecutive non-zero step entries in BHStepsInfo.walkData.
 */
public class BHStepsRecordItem {
    public final int startIndex;
    public final int length;
    public final int steps;

    private BHStepsRecordItem(int startIndex, int length, int steps) {
        this.startIndex = startIndex;
        this.length = length;
        this.steps = steps;
    }

    /**
     * Null for an empty run.
     */
    public static BHStepsRecordItem create(int startIndex, int length, int steps) {
        if (length <= 0 || steps <= 0) {
            return null;
        }
        return new BHStepsRecordItem(startIndex, length, steps);
    }
}
