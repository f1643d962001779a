/*
 * Parses a 16-byte LE totals frame with BHTotalSportInfo: the date header, an int step count,
 * shorts for calories, distance and sleep minutes, then one byte each for heart rate and battery.
 */
package com.zaltator.protocol.data;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class TotalSportFrameTest {

    @Test
    public void totalFrame() {
        ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 2026).put((byte) 12).put((byte) 17);
        buffer.putInt(8500).putShort((short) 40000).putShort((short) 612).putShort((short) 430);
        buffer.put((byte) 180).put((byte) 87);
        BHTotalSportInfo info = new BHTotalSportInfo();
        info.parseWithBytes(buffer.array());

        assertEquals(2026, info.year);
        assertEquals(8500, info.todaySteps);
        assertEquals(40000, info.todayCalories);
        // Distance is stored in units of 10 m, so 612 becomes 6120 m. The calories short 40000
        // only reads back right if it is unsigned, and 8500 of a 10000 goal gives 0.85.
        assertEquals(6120, info.getDistanceInMeter());
        assertEquals(430, info.todaySleepMinutes);
        assertEquals(180, info.latesHeart);
        assertEquals(87, info.batteryvolume);
        assertEquals(0.85f, info.getStepsArchivedPercent(10000), 1e-6f);
    }
}
