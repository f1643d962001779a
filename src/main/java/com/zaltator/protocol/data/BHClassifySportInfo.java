/*
 * Decodes one day's per-activity summary from a 64-byte little-endian record. The record holds a
 * 2-byte year, month and day bytes, seven 4-byte step counts, nine 2-byte calorie values and seven
 * 2-byte distance values, in the order the fields are read. toString and getCsvTitle cover the
 * same subset of fields in the same order and leave out the tbd fields.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHClassifySportInfo extends BaseSportInfo {

    //date
    public short year;
    public byte month;
    public byte day;

    //step
    public int totalSteps;
    public int walkSteps;
    public int runSteps;
    public int ballsSteps;
    public int climbsSteps;
    public int tbd1steps;
    public int tbd2steps;

    //Calories
    public int totalCalories;
    public int walkCalories;
    public int runCalories;
    public int ballCalories;
    public int climbCalories;
    public int bikeCalories;
    public int swimingCalories;
    public int tbd1Calories;
    public int tbd2Calories;

    //Distance
    public int totalDistance;
    public int walkDistance;
    public int runDistance;
    public int ballDistance;
    public int climbDistance;
    public int tbd1Distance;
    public int tbd2Distance;


    @Override
    public void parseWithBytes(byte[] bytes) {
        // ByteBuffer.wrap throws NullPointerException for null input, since there is no null check
        // here.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // On short input, the fields before the underflow are updated and the later ones keep
        // their earlier values. For example, 32 bytes fill the date and all seven step counts (4 +
        // 28), and the first calorie read underflows.
        try {
            this.year = buffer.getShort();
            this.month = buffer.get();
            this.day = buffer.get();

            //Steps
            this.totalSteps = buffer.getInt();
            this.walkSteps = buffer.getInt();
            this.runSteps = buffer.getInt();
            this.ballsSteps = buffer.getInt();
            this.climbsSteps = buffer.getInt();
            this.tbd1steps = buffer.getInt();
            this.tbd2steps = buffer.getInt();

            //Calories
            this.totalCalories = UInt16.toInt(buffer.getShort());
            this.walkCalories = UInt16.toInt(buffer.getShort());
            this.runCalories = UInt16.toInt(buffer.getShort());
            this.ballCalories = UInt16.toInt(buffer.getShort());
            this.climbCalories = UInt16.toInt(buffer.getShort());
            this.bikeCalories = UInt16.toInt(buffer.getShort());
            this.swimingCalories = UInt16.toInt(buffer.getShort());
            this.tbd1Calories = UInt16.toInt(buffer.getShort());
            this.tbd2Calories = UInt16.toInt(buffer.getShort());

            //Distance
            this.totalDistance = UInt16.toInt(buffer.getShort());
            this.walkDistance = UInt16.toInt(buffer.getShort());
            this.runDistance = UInt16.toInt(buffer.getShort());
            this.ballDistance = UInt16.toInt(buffer.getShort());
            this.climbDistance = UInt16.toInt(buffer.getShort());
            this.tbd1Distance = UInt16.toInt(buffer.getShort());
            this.tbd2Distance = UInt16.toInt(buffer.getShort());
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        // clear only resets position and limit; the wrapped array is not modified.
        buffer.clear();
    }

    @Override
    public String toString() {
        // Month and day are zero-padded to two digits, so month 3 prints as 03. The tbd fields are
        // not printed.
        return StringUtils.format("date = %d-%02d-%02d, totalSteps = %d, walkSteps = %d, runSteps = %d, ballsSteps = %d, climbsSteps = %d, totalCalories = %d, walkCalories = %d, runCalories = %d, ballCalories = %d, climbCalories = %d, bikeCalories = %d, swimingCalories = %d, totalDistance = %d, walkDistance = %d, runDistance = %d, ballDistance = %d, climbDistance = %d",
                this.year, this.month, this.day, this.totalSteps, this.walkSteps, this.runSteps, this.ballsSteps, this.climbsSteps,
                this.totalCalories, this.walkCalories, this.runCalories, this.ballCalories, this.climbCalories, this.bikeCalories, this.swimingCalories,
                this.totalDistance, this.walkDistance, this.runDistance, this.ballDistance, this.climbDistance);
    }

    /**
     * Column order follows toString's field order with the tbd fields excluded. The last column
     * has no trailing comma.
     */
    public String getCsvTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("year,");
        builder.append("month,");
        builder.append("day,");
        builder.append("totalSteps,");
        builder.append("walkSteps,");
        builder.append("runSteps,");
        builder.append("ballsSteps,");
        builder.append("climbsSteps,");
        builder.append("totalCalories,");
        builder.append("walkCalories,");
        builder.append("runCalories,");
        builder.append("ballCalories,");
        builder.append("climbCalories,");
        builder.append("bikeCalories,");
        builder.append("swimingCalories,");
        builder.append("totalDistance,");
        builder.append("walkDistance,");
        builder.append("runDistance,");
        builder.append("ballDistance,");
        builder.append("climbDistance");
        return builder.toString();
    }
}
