package com.zaltator.protocol.data;

public class SynchronizeHelper {
    /**
     * Set when a read of the watch's stored history starts.
     */
    public static boolean isSynchronize;
}
