/*
 * Decodes one day's exercise summary: a 2-byte year, a month byte, a day byte and a 4-byte record
 * count, then ten exercise records read back to back from the same buffer by BHExerciseItem. Each
 * item receives the date before parsing because it uses that date to load the day's stored heart
 * data.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHExerciseInfo {
    public int year;//  2byte
    public int month; //  1byte
    public int day;// 1byte

    public int exerciseLength;  // 记录运动数

    public BHExerciseItem[] exerciseItems = new BHExerciseItem[10];

    public void parseWithData(byte[] data) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            short year = byteBuffer.getShort();
            this.year = UInt16.toInt(year);

            this.month = UInt8.toInt(byteBuffer.get());

            this.day = UInt8.toInt(byteBuffer.get());

            // A year before 2020 stops parsing, leaving exerciseLength and exerciseItems from any
            // earlier call unchanged.
            if (this.year < 2020) return;

            this.exerciseLength = byteBuffer.getInt();
            // All 10 slots are read whatever exerciseLength says; each item catches its own
            // errors, so a short buffer still fills every slot with a partly parsed item.
            int length = exerciseItems.length;
  for (int i = 0; i < length; i++) {
                BHExerciseItem item = new BHExerciseItem();
                item.year = this.year;
                item.month = this.month;
                item.day = this.day;
                item.parseWithBuffer(byteBuffer);
                exerciseItems[i] = item;
            }

        } catch (Exception e) {
            // Only failures in the header reads reach here; they clear the count and the slots so
            // lastExerciseItem returns null.
            e.printStackTrace();
            this.exerciseLength = 0;
            this.exerciseItems = new BHExerciseItem[10];
        }

    }

    /**
     * Treats the count from the data as the number of filled slots; it must be between 1 and 10
     * for a result, and 0 or less gives null.
     */
    public BHExerciseItem lastExerciseItem() {
        if (exerciseLength > 0) {
            return exerciseItems[exerciseLength - 1];
        }
        return null;
    }

    @Override
    public String toString() {
        return StringUtils.format("date = %d-%02d-%02d, exerciseLength = %d",year,month,day,exerciseLength);
    }

}
