package com.zaltator.protocol.manager;

/**
 * ringSet byte of a clock or call: bits 5 to 7 hold the vibration type (0 to 7), bits 0 to 4 the
 * repeat count (0 to 31). The default 0x21 is type 1 repeated once, the call default 0x25 type 1
 * repeated 5 times.
 */
public class BHRingSet {
    private static final int MASK_VIBRATE_TYPE = 0xE0;
    private static final int MASK_REPEAT_COUNT = 0x1F;
    private static final int SHIFT_VIBRATE_TYPE = 5;

    public static byte getRingVibrateType(byte ringSet) {
        return (byte) ((ringSet & MASK_VIBRATE_TYPE) >> SHIFT_VIBRATE_TYPE);
    }

    public static byte getRingRepeatCount(byte ringSet) {
        return (byte) (ringSet & MASK_REPEAT_COUNT);
    }

    public static byte setRingVibrateType(byte ringSet, byte type) {
        return (byte) ((ringSet & MASK_REPEAT_COUNT) | ((type << SHIFT_VIBRATE_TYPE) & MASK_VIBRATE_TYPE));
    }

    public static byte setRingRepeatCount(byte ringSet, byte count) {
        return (byte) ((ringSet & MASK_VIBRATE_TYPE) | (count & MASK_REPEAT_COUNT));
    }
}
