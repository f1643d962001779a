/*
 * Builds little-endian day frames by hand and checks how BHStepsInfo, BHHeartInfo, BHSleepInfo and
 * OnceDetectionInfo parse them. Each test starts from frame, which writes the shared year, month
 * and day header, then places values either with relative puts after the header or with absolute
 * puts at offsets counted from the buffer start. It parses the backing array and checks the header
 * fields and the derived values: hourly steps and step runs, the heart summary, sleep totals and
 * status, and spot readings.
 */
package com.zaltator.protocol.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Day records as the watch sends them, parsed by the record classes.
 */
public class SportFramesTest {

    /**
     * Writes the 4-byte header (LE short 2026, then 12 and 17) and leaves the position at 4, so
     * the caller's relative puts follow it; size counts the header too.
     */
    private static ByteBuffer frame(int size) {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 2026).put((byte) 12).put((byte) 17);
        return buffer;
    }

    @Test
    public void stepsFrame() {
        ByteBuffer buffer = frame(124);
        // Hour h's count is a short at 4 + 2h, so hour 8 sits at offset 20 and hour 23 at 50.
        buffer.putShort(4 + 8 * 2, (short) 1234);   // hour 8
        // (short) 40000 is stored as -25536, so getting 40000 back proves the parser reads the
        // count unsigned.
        buffer.putShort(4 + 23 * 2, (short) 40000); // hour 23, above the signed range
        BHStepsInfo info = new BHStepsInfo();
        info.parseWithBytes(buffer.array());

        assertEquals(2026, info.year);
        assertEquals(12, info.month);
        assertEquals(17, info.day);
        int[] hours = info.getHourStepsArray();
        assertEquals(1234, hours[8]);
        assertEquals(40000, hours[23]);
        assertEquals(0, hours[0]);

        // Runs of non-zero step bytes become records: bytes 0,5,3,0 give one run at 1 of 2 entries.
        info.walkData = new byte[]{0, 5, 3, 0};
        // The run's steps are the sum of its bytes: 5 + 3 = 8.
        ArrayList<BHStepsRecordItem> records = info.analyzeStepsRecords();
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).startIndex);
        assertEquals(2, records.get(0).length);
        assertEquals(8, records.get(0).steps);
    }

    @Test
    public void heartFrame() {
        // 1444 is the 4-byte header plus 1440 bytes, one per minute of the day, so minute m is at
        // offset 4 + m.
        ByteBuffer buffer = frame(1444);
        buffer.put(4, (byte) 60);       // minute 0
        buffer.put(4 + 10, (byte) 200); // minute 10, read unsigned
        buffer.put(4 + 15, (byte) 99);  // not a 10-minute sample
        BHHeartInfo info = new BHHeartInfo();
        info.parseWithBytes(buffer.array());

        assertEquals(2026, info.year);
        assertEquals(17, info.day);
        // Only minutes 0 and 10 count: minute 15 is skipped and zero minutes are ignored. That
        // gives a high of 200, a low of 60 and an average of (60 + 200) / 2 = 130; the current
        // value is the latest sample, 200.
        info.getComputeHeart();
        assertEquals(200, info.highestHeart);
        assertEquals(60, info.lowestHeart);
        assertEquals(130, info.averHeart);
        assertEquals(200, info.currHeart);
    }

    @Test
    public void sleepFrame() {
        // 976 is the header, 12 summary bytes and 960 status bytes. The summary is start hour and
        // minute, end hour and minute, then LE shorts for total, deep, light and wake minutes, so
        // status entry i is at offset 16 + i.
        ByteBuffer buffer = frame(976);
        buffer.put((byte) 23).put((byte) 30).put((byte) 7).put((byte) 15);
        buffer.putShort((short) 465).putShort((short) 120).putShort((short) 300).putShort((short) 45);
        buffer.put(16 + 210, (byte) 2).put(16 + 211, (byte) 1);
        BHSleepInfo info = new BHSleepInfo();
        info.parseWithBytes(buffer.array());

        assertEquals(2026, info.year);
        assertEquals(12, info.month);
        assertEquals(23, info.startHour);
        assertEquals(15, info.endMinute);
        assertEquals(465, info.totalSleepMinutes);
        assertEquals(120, info.deepSleepMinutes);
        assertEquals(300, info.lightSleepMinutes);
        assertEquals(45, info.wakeMinutes);
        ArrayList<Integer> status = info.getSleepStatusArray();
        assertEquals(960, status.size());
        assertEquals(Integer.valueOf(2), status.get(210));
        assertEquals(Integer.valueOf(1), status.get(211));

        // Totals only, as the week/month/year views read: the status array is left alone.
        buffer.putShort(8, (short) 400);
        // Offset 8 is the total-minutes short (4 header bytes plus 4 time bytes). With false only
        // the totals are re-read, and the 960 entries from the first parse stay.
        info.parseWithBytes(buffer.array(), false);
        assertEquals(400, info.totalSleepMinutes);
        assertEquals(960, info.getSleepStatusArray().size());
    }

    @Test
    public void spotMeasurements() {
        // Blood pressure frame: header, hour, minute, high, low; 135 is stored as byte -121, so
        // the 135 read back shows an unsigned read.
        OnceDetectionInfo blood = new OnceDetectionInfo();
        blood.parseWithBuffer(frame(8).put((byte) 9).put((byte) 5).put((byte) 135).put((byte) 85).array());
        assertArrayEquals(new int[]{2026, 12, 17, 9, 5, 135, 85},
                new int[]{blood.year, blood.month, blood.day, blood.hour, blood.minute, blood.Max, blood.Min});

        OnceDetectionInfo heart = new OnceDetectionInfo();
        // A 7-byte frame carries a single value, so it fills Max and Min keeps its default 0.
        heart.parseWithBuffer(frame(7).put((byte) 9).put((byte) 6).put((byte) 72).array());
        assertEquals(72, heart.Max);
        assertEquals(0, heart.Min);
    }
}
