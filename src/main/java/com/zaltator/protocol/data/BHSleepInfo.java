/*
 * Decodes one day's sleep record into public fields and a per-minute status list. The 16-byte
 * header fills the date, period and totals, and the status bytes follow it. Data shorter than the
 * header zeroes every field instead of leaving a half-parsed record.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 睡眠数据
 */
public class BHSleepInfo extends BaseSportInfo {
    // Layout (976 bytes, LE): year(2), month, day, startHour, startMinute, endHour, endMinute, total, deep, light, wake minutes (2 each), 960 status bytes, one per minute from 20:00.
    private static final int STATUS_MINUTES = 16 * 60;

    public int year;
    public int month;
    public int day;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int totalSleepMinutes;
    public int deepSleepMinutes;
    public int lightSleepMinutes;
    public int wakeMinutes;

    /**
     * Filled only when parsing with status. It holds at most 960 entries, fewer when the data ends
     * early. Index 120 is 22:00.
     */
    private final ArrayList<Integer> sleepStatusArray = new ArrayList<>();

    @Override
    public void parseWithBytes(byte[] data) {
        parseWithBytes(data, true);
    }

    /**
     * @param withStatus false reads only the date, period and totals, leaving the status array as
     *                   it was.
     */
    public void parseWithBytes(byte[] data, boolean withStatus) {
        ByteBuffer byteBuffer = createByteBuffer(data);
        try {
            year = UInt16.toInt(byteBuffer.getShort());
            month = UInt8.toInt(byteBuffer.get());
            day = UInt8.toInt(byteBuffer.get());
            startHour = UInt8.toInt(byteBuffer.get());
            startMinute = UInt8.toInt(byteBuffer.get());
            endHour = UInt8.toInt(byteBuffer.get());
            endMinute = UInt8.toInt(byteBuffer.get());
            totalSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            deepSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            lightSleepMinutes = UInt16.toInt(byteBuffer.getShort());
            wakeMinutes = UInt16.toInt(byteBuffer.getShort());
            if (withStatus) {
                sleepStatusArray.clear();
                // The loop stops at 960 minutes or at the end of the data, so a truncated status
                // block gives a shorter list without an error.
                for (int i = 0; i < STATUS_MINUTES && byteBuffer.hasRemaining(); i++) {
                    sleepStatusArray.add(UInt8.toInt(byteBuffer.get()));
                }
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            // Only the header reads can underflow, because the status loop checks hasRemaining
            // first.
            year = month = day = startHour = startMinute = endHour = endMinute = 0;
            totalSleepMinutes = deepSleepMinutes = lightSleepMinutes = wakeMinutes = 0;
            // When withStatus is false, the previous status list is kept even after a failed
            // parse.
            if (withStatus) {
                sleepStatusArray.clear();
            }
        }
    }

    /**
     * Status per minute from 20:00: 1 deep, 2 light, anything else awake.
     */
    public ArrayList<Integer> getSleepStatusArray() {
        // This is the live list, so a later parse with status changes what earlier callers hold.
        return sleepStatusArray;
    }
}
