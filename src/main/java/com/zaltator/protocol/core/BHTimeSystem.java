/*
 * One process-wide instance holds whether the watch uses the 12-hour clock and formats times to
 * match. The flag is volatile, so a value set on one thread is seen by formatting on another.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.util.StringUtils;

/**
 * Formats watch times (hour 0-23) in the 12- or 24-hour system the watch is set to.
 */
public class BHTimeSystem {
    private static final BHTimeSystem ourInstance = new BHTimeSystem();

    private volatile boolean is12HourSystem = false;

    public static BHTimeSystem getInstance() {
        return ourInstance;
    }

    private BHTimeSystem() {
    }

    public void setIs12HourSystem(boolean is12HourSystem) {
        this.is12HourSystem = is12HourSystem;
    }

    /**
     * 7:05 → "07:05", or "7:05 AM" in the 12-hour system; 0:30 → "12:30 AM".
     */
    public String format24HourTimeStr(int hour, int minute) {
        if (!is12HourSystem) {
            return StringUtils.format("%02d:%02d", hour, minute);
        }
        // Hours 0 and 12 both map to 12: 0:30 gives "12:30 AM", 12:05 gives "12:05 PM" and 13:00
        // gives "1:00 PM".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return StringUtils.format("%d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
    }

    /**
     * In 24-hour mode, 22:00 to 6:30 gives "22:00-06:30".
     */
    public String formatDurationTime(int startHour, int startMinute, int endHour, int endMinute) {
        return format24HourTimeStr(startHour, startMinute) + "-" + format24HourTimeStr(endHour, endMinute);
    }
}
