/*
 * Keeps the user's profile, goals, unit choices and reminder settings as one LitePal row, with
 * every number stored as a plain int and no conversion code. Each reminder window pairs a switch
 * with a start and end hour and minute. BHUserReceiveInfo, by contrast, carries only hours for its
 * windows and keeps its switches as bits of unitSet.
 */
package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;


public class ReceiveSettingData extends LitePalSupport {
    public String headPortraitPath;

    public String userName;
    public int userGender;
    public int userAge;
    public int userHeight;
    public int userWeight;

    public int goalSteps;
    public int goalCalorie;
    public int metricSystem;
    public int walkStride;
    public int runStride;
    public int timeFormat;
    public int dateFormat;
    public int TUnit;
    public int distanceUnit;
    public int weightUnit;

    /**
     * The reminder groups below share one layout: a switch, a start hour and minute, and an end
     * hour and minute. The drink, sedentary and takePills groups add one extra value after the
     * window.
     */
    public int drinkSwitch;
    public int drinkStartHour;
    public int drinkStartMinute;
    public int drinkEndHour;
    public int drinkEndMinute;
    public int drinkInterval;

    public int sedentarySwitch;
    public int sedentaryStartHour;
    public int sedentaryStartMinute;
    public int sedentaryEndHour;
    public int sedentaryEndMinute;
    public int sedentaryFrequency;

    public int takePillsSwitch;
    public int takePillsStartHour;
    public int takePillsStartMinute;
    public int takePillsEndHour;
    public int takePillsEndMinute;
    public int takePillsFrequency;

    public int heartDetectionSwitch;
    public int heartStartHour;
    public int heartStartMinute;
    public int heartEndHour;
    public int heartEndMinute;

    public int callRemindSwitch;
    public int callRemindStartHour;
    public int callRemindStartMinute;
    public int callRemindEndHour;
    public int callRemindEndMinute;

    public int messageRemindSwitch;
    public int messageRemindStartHour;
    public int messageRemindStartMinute;
    public int messageRemindEndHour;
    public int messageRemindEndMinute;

    public int raiseWakeSwitch;
    public int raiseWakeStartHour;
    public int raiseWakeStartMinute;
    public int raiseWakeEndHour;
    public int raiseWakeEndMinute;

    /**
     * The high and low limits each carry their own switch, unlike the reminder groups, which have
     * a single switch per window.
     */
    public int sportHeartHighSwitch;
    public int sportHeartHigh;
    public int sportHeartLowSwitch;
    public int sportHeartLow;

    /**
     * stepsWarn, calorieWarn and targetWarn are single ints with no time window.
     */
    public int stepsWarn;

    public int calorieWarn;

    public int targetWarn;

    /**
     * The last window group; it has no counterpart among BHUserReceiveInfo's fields.
     */
    public int notDisturbSwitch;
    public int notDisturbStartHour;
    public int notDisturbStartMinute;
    public int notDisturbEndHour;
    public int notDisturbEndMinute;
}
