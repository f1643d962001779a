package com.zaltator.protocol.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The watch clock counts local wall-clock seconds; BHDeviceDateModel and BHStoreDateItem turn
 * them into real time through UtcUtils.
 */
public class DeviceClockTest {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai"); // UTC+8, no DST
    private TimeZone saved;

    @Before
    public void setZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(ZONE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void deviceTimeRoundTrip() {
        long now = System.currentTimeMillis();
        BHDeviceDateModel model = new BHDeviceDateModel(null);
        long offset = 8 * 3600 * 1000L;
        assertTrue(Math.abs((long) model.deviceTime * 1000 - (now + offset)) < 2000);

        // The bytes sent to the watch, read back as the watch's reply.
        BHDeviceDateModel reply = new BHDeviceDateModel(null);
        reply.deviceTime = 0;
        reply.parseWithBytes(model.getBytes());
        assertTrue(Math.abs(reply.deviceTime - model.deviceTime) <= 1);
        assertTrue(Math.abs(reply.getTimeMillis() - now) < 2000);
    }

    @Test
    public void storedRecordKeepsItsOwnDate() {
        // 2026-03-05 20:00 on the watch: as UTC that instant would already be the 6th here.
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wall.clear();
        wall.set(2026, Calendar.MARCH, 5, 20, 0, 0);
        ByteBuffer buffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt((int) (wall.getTimeInMillis() / 1000)).put((byte) 0x10);
        buffer.flip();
        BHStoreDateItem item = new BHStoreDateItem();
        item.parseWithBytes(buffer);

        assertTrue(item.isValide());
        assertEquals(2026, item.recordYear);
        assertEquals(3, item.recordMonth);
        assertEquals(5, item.recordDay);
        assertEquals("date:2026-03-05", item.toString());
    }
}
