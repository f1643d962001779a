/*
 * Carries a device clock value as whole seconds in an int and converts it to and from the 4-byte
 * little-endian form exchanged with the device. Both directions pass through UtcUtils conversions
 * on a yyyy-MM-dd HH:mm:ss string: utcToLocal when the current time is captured for sending, and
 * localToUTC when a device value is turned back into milliseconds or text.
 */
package com.zaltator.protocol.data;

import android.content.Context;

import com.zaltator.protocol.util.StringUtils;
import com.zaltator.protocol.util.UtcUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BHDeviceDateModel extends BaseSportInfo {
    /**
     * Seconds since the epoch, set to the converted current time by the constructor and reset, or
     * to the device value by parseWithBytes.
     */
    public int deviceTime;
    private static final long DEVICE_TIME_SHIFT_MAX = 60 * 1000;// 设备与系统时钟的偏移最大范围 1 min
    private Context mContext;

    public BHDeviceDateModel(Context ctx) {
       mContext=ctx;
        reset();
    }


    /**
     * Formats now in the default time zone, converts that text with UtcUtils.utcToLocal and keeps
     * the result in seconds; the division drops the milliseconds.
     */
    public void reset() {

        Date dt = new Date();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormat);
        String s = sdFormat.format(dt);
        Date localDate = UtcUtils.utcToLocal(s);
        long utcTime = localDate.getTime();
        deviceTime = (int) (utcTime / 1000);


    }

    @Override
    public void parseWithBytes(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            // Reads the first 4 bytes little-endian; with fewer than 4 bytes the underflow is only
            // logged and deviceTime keeps its previous value.
            deviceTime = byteBuffer.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();
    }

    /**
     * Computes the same current-time value as reset on its own and writes that, so the packet does
     * not depend on deviceTime.
     */
    public byte[] getBytes() {
        reset();
        ByteBuffer byteBuffer = ByteBuffer.allocate(64);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);



        Date dt = new Date();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormat);
        String s = sdFormat.format(dt);
        Date localDate = UtcUtils.utcToLocal(s);
        long utcTime = localDate.getTime();
        utcTime=utcTime/1000;
        byteBuffer.putInt((int) utcTime);
        ((Buffer) byteBuffer).flip();
        // Only the 4 written bytes are returned, not the whole 64-byte buffer.
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        ((Buffer) byteBuffer).clear();

        return bytes;
    }

    /**
     * Reverses the sending conversion: the device seconds are formatted in the default zone,
     * converted with UtcUtils.localToUTC and returned in milliseconds.
     */
    public long getTimeMillis(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date((long) deviceTime * 1000);
        String st = format.format(date);
        Date d = UtcUtils.localToUTC(st);
        return d.getTime();

    }

    /**
     * Applies the same conversion as getTimeMillis, formats the result again and passes it through
     * StringUtils.format.
     */
    @Override
    public String toString() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date((long) deviceTime * 1000);
        String st = format.format(date);
        Date d = UtcUtils.localToUTC(st);
        long sportTimeMill=d.getTime();
        String timeStr = format.format(new Date(sportTimeMill));
        timeStr = StringUtils.format(timeStr);
        return timeStr;
    }

}
