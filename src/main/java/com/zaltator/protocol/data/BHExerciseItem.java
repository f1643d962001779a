/*
 * Decodes one exercise record of a day from a buffer shared with the other records and attaches
 * the per-minute heart values recorded during it. A full record is 16 bytes of unsigned fields in
 * the caller's byte order; the caller sets year, month and day first because the heart bytes are
 * looked up by that date through BHDataManager's context and BHSQLiteOpenHelper. Start and end are
 * minutes of the day, split into hours and minutes for display and for getDate.
 */
package com.zaltator.protocol.data;

import android.content.Context;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class BHExerciseItem {
    public int year;
    public int month;
    public int day;

    public int exerciseMode;        // 运动类型
    /**
     * Start and end times count minutes from midnight, so 615 means 10:15.
     */
    public int exerciseStartTime;   // 运动开始时间
    public int exerciseEndTime;     // 运动结束时间
    public int exerciseSteps;       // 步数
    public int exerciseDistance;    // 路程
    public int exerciseCalories;    // 能量消耗
    public int averSPM;        // 平均步频
    public int maxSPM;         // 最大步频
    public int averHeart;      // 平均心率
    public int maxHeart;       // 最大心率

    public int[] exerciseHearts;


    public int exerciseStartHour;
    public int exerciseStartMinute;
    public int exerciseEndHour;
    public int exerciseEndMinute;



    public byte[] allHeartData;

    public void parseWithBuffer(ByteBuffer buffer) {

        try {
            short mode = buffer.getShort();
            this.exerciseMode = UInt16.toInt(mode);

            short start = buffer.getShort();
            this.exerciseStartTime = UInt16.toInt(start);

            short end = buffer.getShort();
            this.exerciseEndTime = UInt16.toInt(end);

            // Both times 0 marks an empty slot: the record stops after 6 bytes, later fields stay
            // at their defaults, and the next record is read from the byte that follows.
            if (exerciseEndTime == exerciseStartTime && exerciseEndTime == 0) {
                return;
            }

            // Example: start 615 gives hour 10 and minute 15, and end 1439 gives 23:59.
            this.exerciseStartHour = this.exerciseStartTime / 60;
            this.exerciseStartMinute = this.exerciseStartTime % 60;

            this.exerciseEndHour = this.exerciseEndTime / 60;
            this.exerciseEndMinute = this.exerciseEndTime % 60;

        
            // 步数
            short steps = buffer.getShort();
            this.exerciseSteps = UInt16.toInt(steps);

            // 距离
            short dis = buffer.getShort();
            this.exerciseDistance = UInt16.toInt(dis);

            // 卡路里
            short cal = buffer.getShort();
            this.exerciseCalories = UInt16.toInt(cal);

            // 平均步频
            byte averSPM = buffer.get();
            this.averSPM = UInt8.toInt(averSPM);

            // 平均心率
            byte averHeart = buffer.get();
            this.averHeart = UInt8.toInt(averHeart);

            // 最大步频
            byte maxSPM = buffer.get();
            this.maxSPM = UInt8.toInt(maxSPM);

            // 最大心率
            byte maxHearte = buffer.get();
            this.maxHeart = UInt8.toInt(maxHearte);
            // The day's stored record is read under its formatted date and the SportHeart name;
            // getExerciseHearts then indexes it by minute.
            Context context = BHDataManager.getInstance().mContext;
            String filename = BHSQLiteOpenHelper.formatDateStr(year, month, day);
            allHeartData = BHSQLiteOpenHelper.getInstance(context).readSportInfo(filename, "SportHeart");
            exerciseHearts= getExerciseHearts(this.exerciseStartTime,this.exerciseEndTime);

        } catch (Exception e) {
            // Any failure, such as a short buffer or missing heart data, is only logged, and
            // fields read before it keep their values.
            e.printStackTrace();
        }

    }
    /**
     * Both ends are inclusive: start 600 and end 610 give 11 values, taken from allHeartData at
     * indexes 604 to 614, past the record's 4-byte date. Any failure here is caught by parseWithBuffer.
     */
    private int[] getExerciseHearts(int startMinutes, int endMinutes) {
        int count = (endMinutes - startMinutes) + 1;
        int []heart = new int[count];
        for (int i=0;i<count;i++){
            heart[i] = allHeartData[4 + startMinutes+i] & 0xff;
        }

        return heart;
    }
    /**
     * Formatting is delegated to BHTimeSystem with the split start and end hours and minutes.
     */
    public String getDurationString() {
      return  BHTimeSystem.getInstance().formatDurationTime(this.exerciseStartHour,this.exerciseStartMinute,this.exerciseEndHour,this.exerciseEndMinute);

    }


    /**
     * Calendar months are zero-based, hence month - 1; seconds are set to 0, but the millisecond
     * field keeps the value Calendar.getInstance() captured.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(this.year,this.month-1,this.day,this.exerciseStartHour,this.exerciseStartMinute,00);
        return calendar.getTime();
    }
}
