/*
 * Holds one day's step record decoded from a device packet: a 2-byte year, a month and a day, then
 * fixed-size raw blocks of step, distance and calorie bytes. parseWithBytes fills these fields in
 * order, and the other methods interpret walkData afterwards: getHourStepsArray reads it as 24
 * little-endian 16-bit counts, while analyzeStepsRecords reads it byte by byte to find runs of
 * activity. The CSV methods produce a header and a row of the date fields and raw step bytes.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/***
 * 步数数据
 */
public class BHStepsInfo extends BaseSportInfo
{
    private static final byte FLAG_BIT0 = (byte) 0x01;
    private static final byte FLAG_BIT1 = (byte) 0x02;
    private static final byte FLAG_BIT2 = (byte) 0x04;
    private static final byte FLAG_BIT3 = (byte) 0x08;
    private static final byte FLAG_BIT4 = (byte) 0x10;
    private static final byte FLAG_BIT5 = (byte) 0x20;
    private static final byte FLAG_BIT6 = (byte) 0x40;
    private static final byte FLAG_BIT7 = (byte) 0x80;
    /**
     * One mask per bit, bit 0 first.
     */
    private byte[] flagBits = new byte[]{FLAG_BIT0, FLAG_BIT1, FLAG_BIT2, FLAG_BIT3, FLAG_BIT4, FLAG_BIT5, FLAG_BIT6, FLAG_BIT7};

    /**
     * 年
     */
    public short year;

    /**
     * 月
     */
    public byte month;

    /**
     * 日
     */
    public byte day;

    /**
     * 步数数据
     */
    public byte[] walkData = new byte[48];

    /**
     * 距离数据
     */
    public byte[] distanceData = new byte[24];

    /**
     * 卡路里数据
     */
    public byte[] caloriesData = new byte[48];

    @Override
    public void parseWithBytes(final byte[] readBytes)
    {
        ByteBuffer byteBuffer = createByteBuffer(readBytes);
        try
        {
            // Layout is 2 + 1 + 1 + 48 + 24 + 48 = 124 bytes; if fewer bytes remain than an array
            // needs, ByteBuffer.get transfers nothing, so that array and later ones keep their
            // previous contents while earlier fields hold the new values.
            year = byteBuffer.getShort();
            month = byteBuffer.get();
            day = byteBuffer.get();
            byteBuffer.get(walkData);
            byteBuffer.get(distanceData);
            byteBuffer.get(caloriesData);
        } catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        byteBuffer.clear();
    }

    /**
     * 获取24小时的步数数据，单位为步
     *
     * @return 24小时的步数数据
     */
    public int[] getHourStepsArray()
    {
        int[] hourSteps = new int[24];
        // Uses its own little-endian buffer over the 48 bytes, two per hour: bytes 0x34 0x12 are
        // read as the short 0x1234 (4660) and passed to getUint16.
        ByteBuffer byteBuffer = ByteBuffer.wrap(walkData);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 24; i++)
        {
            short dataValue = byteBuffer.getShort();
            hourSteps[i] = getUint16(dataValue);
        }
        return hourSteps;
    }

    /**
     * 获取48个半小时的步数数据，单位为步
     *
     * @return 30分钟内步数统计
     */
    public int[] getHalfHourStepsArray()
    {
        int[] stepsArray = new int[48];
        for (int i = 0; i < 48; i++)
        {
            int start = i * 30;
            int cout = 0;
            for (int j = 0; j < 30; j++)
            {
                cout += UInt8.toInt(walkData[start + j]);
            }
            stepsArray[i] = cout;
        }
        return stepsArray;
    }

    /**
     * 从步数数据中，分析得到运动目标数据
     *
     * @return 运动记录集合
     */
    public ArrayList<BHStepsRecordItem> analyzeStepsRecords()
    {
        ArrayList<BHStepsRecordItem> recordList = new ArrayList<BHStepsRecordItem>();

        final int length = walkData.length;
        for (int i = 0; i < length; i++)
        {
            final int value = UInt8.toInt(walkData[i]);
            // Each run of consecutive non-zero bytes becomes one record of start index, run length
            // and summed steps: bytes 0, 5, 3, 0, 2 give (1, 2, 8) and (4, 1, 2). Bytes are read
            // unsigned, so 0xC8 counts as 200.
            if (value > 0)
            {
                int sumSteps = value;
                int index = i + 1;
                int subIndex = 1;
                while (index < length && UInt8.toInt(walkData[index]) > 0)
                {
                    sumSteps += UInt8.toInt(walkData[index]);
                    subIndex++;
                    index++;
                }

                BHStepsRecordItem recordItem = BHStepsRecordItem.create(i, subIndex, sumSteps);
                // Runs for which create returns null are dropped.
                if (recordItem != null)
                {
                    recordList.add(recordItem);
                }

                // Jumps to the zero byte or end that closed the run; the loop's i++ then steps
                // past it, so no run is counted twice.
                i = index;
            }
        }

        return recordList;
    }

    // region CSV相关的方法
    public String getCsvTitle()
    {
        // Yields "year,month,day,stepsData"; the raw step bytes form the single last column in
        // getCsvValues.
        String[] arrays = new String[]{"year", "month", "day", "stepsData"};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arrays.length; i++)
        {
            if (i != 0)
            {
                builder.append(",");
            }
            builder.append(arrays[i]);
        }
        return builder.toString();
    }

    public String getCsvValues()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append(",");
        builder.append(month);
        builder.append(",");
        builder.append(day);
        builder.append(",");

        if(null != walkData)
        {
            for(byte b : walkData)
            {
                // Bytes are appended as signed Java values, so 0xC8 prints as -56, each followed
                // by a space, the last one included.
                builder.append(b);
                builder.append(" ");
            }
        }

        return builder.toString();
    }

    // endregion
}
