package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One spot measurement pushed by the watch: year (2), month, day, hour, minute, then Max and Min.
 * Max is the heart rate, the SpO2 value or the systolic pressure; Min is the diastolic pressure.
 */
public class OnceDetectionInfo {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int Max;
    public int Min;

    public void parseWithBuffer(byte[] data) {
        if (data == null) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            year = UInt16.toInt(byteBuffer.getShort());
            month = UInt8.toInt(byteBuffer.get());
            day = UInt8.toInt(byteBuffer.get());
            hour = UInt8.toInt(byteBuffer.get());
            minute = UInt8.toInt(byteBuffer.get());
            Max = UInt8.toInt(byteBuffer.get());
            // Heart rate and SpO2 records may end here.
            if (byteBuffer.hasRemaining()) {
                Min = UInt8.toInt(byteBuffer.get());
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
    }
}
