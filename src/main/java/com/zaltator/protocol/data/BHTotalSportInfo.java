/*
 * Decodes a 16-byte little-endian summary of one day's activity: a 2-byte year, a month and a day,
 * a 4-byte step count, three 2-byte values for calories, distance and sleep minutes, and single
 * bytes for latest heart rate and battery level. Distance is kept in the device's 10-metre units
 * and converted on request, and the step total feeds the goal ratio. toString and the CSV methods
 * print the same fields in the same order.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 运动总数据
 */
public class BHTotalSportInfo extends BaseSportInfo
{
    private static final String TAG = "BHTotalSportInfo";

    public short year;
    public byte month;
    public byte day;
    public int todaySteps;//今日步数
    public int todayCalories;//今日卡路里
    public int todayDistance;//今日距离
    public int todaySleepMinutes;//睡眠时间
    public int latesHeart;//最新心率
    public int batteryvolume;///<电池电量

    @Override
    public void parseWithBytes(final byte[] readBytes)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(readBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            // Fields are read strictly in layout order, 2 + 1 + 1 + 4 + 2 + 2 + 2 + 1 + 1 = 16
            // bytes; on a short packet the fields read before the underflow take new values and
            // the rest keep their old ones.
            year = byteBuffer.getShort();
            month = byteBuffer.get();
            day = byteBuffer.get();
            todaySteps = byteBuffer.getInt();
            todayCalories = UInt16.toInt(byteBuffer.getShort());
            todayDistance = UInt16.toInt(byteBuffer.getShort());
            todaySleepMinutes = UInt16.toInt(byteBuffer.getShort());
            latesHeart = UInt8.toInt(byteBuffer.get());
            batteryvolume = UInt8.toInt(byteBuffer.get());
        } catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        byteBuffer.clear();
    }

    /**
     * 获取原始距离数据，单位为10米
     *
     * @return 当日历程，单位为10米
     */
    public int getOriginDistance()
    {
        return this.todayDistance;
    }

    /**
     * 获取当日距离数据，单位为KM
     *
     * @return 当日历程，单位为KM
     */
    public float getDistanceInKm()
    {
        // BHCalculator receives the raw 10-metre count and does the conversion to kilometres.
        return BHCalculator.transformDistance(this.todayDistance);
    }

    /**
     * 获取当日距离数据，单位为米
     *
     * @return 当日历程，单位为米
     */
    public int getDistanceInMeter()
    {
        // A raw distance of 123 becomes 1230 metres.
        return this.todayDistance * 10;
    }

    /**
     * 获取当天步数的达标百分比，以当日总步数除以目标步数得到
     *
     * @param activeSteps 目标步数，为0时返回0
     * @return 当日步数的达标百分比
     */
    public float getStepsArchivedPercent(int activeSteps)
    {
        // The guard keeps the float division below from yielding Infinity or NaN.
        if (activeSteps == 0)
            return 0.0f;
        // Returns a ratio, not a percentage: 4500 steps against a target of 6000 give 0.75, and
        // steps above the target give values over 1.
        return ((float) this.todaySteps) / activeSteps;
    }

    @Override
    public String toString()
    {
        return StringUtils.format("date=%d-%02d-%02d, todaySteps=%d, todayCalories=%d, todayDistance=%d, todaySleepMinutes=%d, latesHeart=%d, batteryvolume=%d",
                year, month, day, todaySteps, todayCalories, todayDistance, todaySleepMinutes, latesHeart, batteryvolume);
    }

    // region CSV相关的方法
    public String getCsvTitle()
    {
        // Columns follow the field order used by getCsvValues.
        StringBuilder title = new StringBuilder();
        title.append("year,");
        title.append("month,");
        title.append("day,");
        title.append("steps,");
        title.append("calories,");
        title.append("distance,");
        title.append("sleepMinutes,");
        title.append("lastHeartRate,");
        title.append("batteryvolume,");
        return title.toString();
    }

    public String getCsvValues()
    {
        StringBuilder values = new StringBuilder();
        values.append(year);
        values.append(",");
        values.append(month);
        values.append(",");
        values.append(day);
        values.append(",");
        values.append(todaySteps);
        values.append(",");
        values.append(todayCalories);
        values.append(",");
        values.append(todayDistance);
        values.append(",");
        values.append(todaySleepMinutes);
        values.append(",");
        values.append(latesHeart);
        values.append(",");
        values.append(batteryvolume);

        return values.toString();
    }
    // endregion
}
