package com.zaltator.protocol.numbers;

/**
 * Reads a short as an unsigned value from 0 to 65535.
 */
public class UInt16 {
    public static int toInt(short value) {
        return value & 0xFFFF;
    }
}
