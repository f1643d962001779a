package com.zaltator.protocol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class StringAndTimeUtilsTest {

    @Test
    public void formatKeepsAsciiDigitsAndToleratesArgs() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // As FmUpgradeManager builds the upgrade URL: one argument more than the format uses.
            assertEquals("http://host/check?devicemodel=W1&ver=105&did=&s",
                    StringUtils.format("http://host/check?devicemodel=%s&ver=%d&did=&s", "W1", 105, "extra"));
            assertEquals("3.14", StringUtils.format("%.2f", 3.14159));
            assertEquals("2026-03-05 20:00:00", StringUtils.format("2026-03-05 20:00:00"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void subByteCutsUtf8Text() {
        byte[] text = "abcdef".getBytes();
        assertArrayEquals("abcd".getBytes(), StringUtils.subByte(text, 0, 4));
        assertNull(StringUtils.subByte(text, 0, 7));
        assertEquals("0A FF", StringUtils.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
    }

    @Test
    public void recordDaysAndMinutes() {
        long day = TimeUtils.formatTime(2026, 3, 5);
        assertEquals(day + (20 * 60 + 30) * 60 * 1000L, TimeUtils.dateFromLong(2026, 3, 5, 20, 30));
        assertEquals(TimeUtils.ONE_DAY_MILLISECOND, TimeUtils.formatTime(2026, 3, 6) - day);
        assertTrue(TimeUtils.formatTime(0, 0, 0) <= 0);
        Calendar now = Calendar.getInstance();
        long today = TimeUtils.formatTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        assertEquals(today, TimeUtils.formTodayTime());
        assertTrue(TimeUtils.fixationTime() < today);
    }
}
