/*
 * Holds one stored-record entry: a 4-byte UTC second count and a one-byte quarter-hour offset,
 * read from and written to a ByteBuffer in that order. isValide derives the calendar year, month
 * and day from the timestamp and accepts only years 2011 to 2099. It must run before toString,
 * which prints those derived fields.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.util.StringUtils;
import com.zaltator.protocol.util.UtcUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 历史运动存储数据信息信息
 */
public class BHStoreDateItem
{
    /**
     * 记录时间(UTC)
     * <p/>
     * 2011-1-1到2099-12-31
     */
    public int recordUtc;

    /**
     * 记录时间偏移
     * <p/>
     * 0为00:00-00:15
     * 1为00:15-00:30
     * n的时间区间为(n*15分钟)到(((n+1)*15分钟)-1秒);
     * 一天共96个时间区间，此值应小于96
     */
    public byte sectoroffset;

    /**
     * 记录年
     */
    public int recordYear;

    /**
     * 记录月
     */
    public byte recordMonth;

    /**
     * 记录日
     */
    public byte recordDay;

    public void parseWithBytes(ByteBuffer byteBuffer)
    {
        if (null == byteBuffer)
            return;
        try
        {
            // Reads 5 bytes in the byte order the caller set; an underflow is printed and
            // swallowed, leaving unread fields at their prior values, so callers never see it.
            recordUtc = byteBuffer.getInt();
            sectoroffset = byteBuffer.get();
        } catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
    }

    boolean isValide()
    {
        //-- 按本地时区格式化后转换为UTC
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Multiplying by 1000L makes the product a long; an int product would overflow for any
        // count above about 2,147,483 seconds.
        String strFormat = format.format(new Date(recordUtc * 1000L));
        // The timestamp is rendered as local wall-clock text and passed to UtcUtils.localToUTC,
        // whose result sets the calendar below.
        long utcMillisecond = UtcUtils.localToUTC(strFormat).getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcMillisecond);

        recordYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
        final int month = calendar.get(Calendar.MONTH) + 1;
        recordMonth = BaseSportInfo.toUint8(month);
        recordDay = BaseSportInfo.toUint8(calendar.get(Calendar.DATE));

        return recordYear > 2010 && recordYear < 2100;
    }

    public byte[] getBytes()
    {
        // Only 5 of the 64 allocated bytes are written; flip limits the copy to them, giving the
        // same layout parseWithBytes reads.
        ByteBuffer buffer = ByteBuffer.allocate(8 * 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(recordUtc);
        buffer.put(sectoroffset);

        buffer.flip();

        final byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }

    @Override
    public String toString()
    {
        return StringUtils.format("date:%d-%02d-%02d", recordYear, recordMonth, recordDay);
    }
}
