package com.zaltator.protocol.numbers;

/**
 * Reads a byte as an unsigned value from 0 to 255.
 */
public class UInt8 {
    public static int toInt(byte value) {
        return value & 0xFF;
    }
}
