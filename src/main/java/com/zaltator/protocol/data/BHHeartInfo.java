/*
 * Holds one day of heart-rate samples decoded from a 2-byte year, a month byte, a day byte and
 * 1440 bytes, one per minute of the day. getStaticHearts takes every tenth minute as a resting
 * value, getComputeHeart derives highest, lowest and average from those samples while skipping
 * zeros, and the CSV methods export the date, summary and raw bytes as one row under a matching
 * header. Call getComputeHeart before toString or getCsvValues, since the summary fields are set
 * only there.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 *  心率数据
 */

public class BHHeartInfo extends BaseSportInfo {

    public int year;
    public int month;
    public int day;
    public int highestHeart;
    public int lowestHeart;
    public int averHeart;
    private byte blank_nc;
    /**
     * Indexed by minute of the day, so index 600 is 10:00.
     */
    public byte[] allHeartData = new byte[1440];
    public int currHeart;

    private static final byte FLAG_BIT0 = 0x01;
    private static final byte FLAG_BIT1 = 0x02;
    private static final byte FLAG_BIT2 = 0x04;
    private static final byte FLAG_BIT3 = 0x08;
    private static final byte FLAG_BIT4 = 0x10;
    private static final byte FLAG_BIT5 = 0x20;
    private static final byte FLAG_BIT6 = 0x40;
    private static final byte FLAG_BIT7 = (byte) 0x80;

    private byte[] flagBits = new byte[]{FLAG_BIT0, FLAG_BIT1, FLAG_BIT2, FLAG_BIT3,
            FLAG_BIT4, FLAG_BIT5, FLAG_BIT6, FLAG_BIT7};



    @Override
    public void parseWithBytes(byte[] data) {
        ByteBuffer byteBuffer = createByteBuffer(data);

        try {
            short year = byteBuffer.getShort();
            this.year = UInt16.toInt(year);
            this.month = byteBuffer.get();
            this.day = byteBuffer.get();

            // With fewer than 1440 bytes left, ByteBuffer.get throws before copying anything, so
            // the array keeps its previous contents while year, month and day are already updated.
            byteBuffer.get(allHeartData);

        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();
    }

    // 每 10 个字节取一个静息心率
    public int[] getStaticHearts() {
        // 1440 / 10 gives 144 samples, sample i being the byte for minute i * 10.
        final int count = allHeartData.length / 10;
        int []hearts = new int[count];
        for (int i=0;i<hearts.length;i++){
            hearts[i] = UInt8.toInt(allHeartData[i*10]);
            // currHeart ends as the last non-zero sample, or keeps its old value if every sample
            // is 0.
            if (hearts[i]>0){
                currHeart = hearts[i];
            }
        }
        return hearts;
    }

    public int[] getStaticHearts(int startMinutes, int endMinutes) {
        // Both arguments are reduced modulo 25 and scaled by 6 into sample indexes: start 60 and
        // end 70 give samples 60 to 119, which are bytes 600 to 1190.
        int newStart = startMinutes % 25;
        int newEnd = endMinutes % 25;
        newStart = newStart * 6;
        newEnd = newEnd*6 - 1;

        // The count is positive only when end % 25 exceeds start % 25; equal remainders give an
        // empty array, and a smaller end remainder gives a negative size, which throws
        // NegativeArraySizeException.
        int count = (newEnd - newStart) + 1;
        int []heart = new int[count];
        for (int i=0;i<count;i++){
            heart[i] = UInt8.toInt(allHeartData[(newStart+i)*10]);
        }

        return heart;
    }


    public void getComputeHeart() {
        int hearts[] = getStaticHearts();
        // Both extremes start from the first sample, and a leading 0 in lowestHeart is replaced by
        // the first non-zero sample, so zeros never count as lowest. Example: samples 0, 70, 65,
        // 0, 80 give highest 80, lowest 65 and average 215 / 3 = 71.
        this.highestHeart = hearts[0];
        this.lowestHeart = hearts[0];
        int j = 0;
        int total = 0;
        for (int i=0;i<hearts.length;i++){
           if (this.lowestHeart == 0){
               if (hearts[i]>0){
                   this.lowestHeart = hearts[i];
               }
           }
           if (this.highestHeart < hearts[i]){
               this.highestHeart = hearts[i];
           }

           if (this.lowestHeart > hearts[i] && hearts[i] > 0){
               this.lowestHeart = hearts[i];
           }

           if (hearts[i]>0){
               total += hearts[i];
               j++;
           }
        }
        // If every sample is 0, averHeart keeps its previous value while highest and lowest become
        // 0.
        if (j>0){
            this.averHeart = total/j;
        }
    }


    @Override
    public String toString() {
        return StringUtils.format("date = %d-%02d-%02d, highestHeart = %d, lowestHeart = %d, averHeart = %d",year,month,day,highestHeart,lowestHeart,averHeart);
    }

    /**
     * Eight columns, matching getCsvValues field by field; restingHearts comes last and holds all
     * 1440 bytes.
     */
    public String getCsvTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("year,");
        builder.append("month,");
        builder.append("day,");
        builder.append("blank,");
        builder.append("highestHeartRate,");
        builder.append("lowestHeartRate,");
        builder.append("averageHeartRate,");
        builder.append("restingHearts");

        return builder.toString();
    }

    public String getCsvValues() {
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append(",");
        builder.append(month);
        builder.append(",");
        builder.append(day);
        builder.append(",");
        builder.append(blank_nc);
        builder.append(",");
        builder.append(this.highestHeart);
        builder.append(",");
        builder.append(this.lowestHeart);
        builder.append(",");
        builder.append(this.averHeart);
        builder.append(",");
        if (this.allHeartData != null)
        {
            // The per-minute bytes are separated by spaces inside the last column, so they add no
            // commas, and a trailing space ends the row.
            for (byte heart : allHeartData) {
                builder.append(heart);
                builder.append(" ");
            }
        }
        return builder.toString();
    }
}
