package com.zaltator.protocol.manager;

import com.zaltator.protocol.core.BHCommands;

/**
 * alarmSet byte of a clock: bit 7 (BHCommands.MASK_ALARM_ACTIVITED) switches the clock on, bits
 * 0 to 6 are the week days.
 */
public class BHAlarmSet {

    public static boolean isAlarmEnabled(byte alarmSet) {
        return BHCommands.isAlarmChecked(alarmSet);
    }

    public static byte setAlarmEnabled(byte alarmSet, boolean enabled) {
        if (enabled) {
            return (byte) (alarmSet | BHCommands.MASK_ALARM_ACTIVITED);
        }
        return (byte) (alarmSet & ~BHCommands.MASK_ALARM_ACTIVITED);
    }
}
