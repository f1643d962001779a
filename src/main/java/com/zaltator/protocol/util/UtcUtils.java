package com.zaltator.protocol.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The watch clock counts local wall-clock seconds. These two turn a "yyyy-MM-dd HH:mm:ss" text
 * into that count and back: utcToLocal reads the text as UTC (wall text of now gives now plus the
 * zone offset), localToUTC reads it as local time and removes the offset again.
 */
public class UtcUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date utcToLocal(String utcTime) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return parse(format, utcTime);
    }

    public static Date localToUTC(String localTime) {
        Date date = parse(new SimpleDateFormat(PATTERN), localTime);
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
