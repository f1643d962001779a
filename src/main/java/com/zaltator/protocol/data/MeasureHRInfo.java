/*
 * One heartRate reading, timed to the minute, kept as a database row through LitePal.
 */
package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

public class MeasureHRInfo extends LitePalSupport {
    public int id;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    public int heartRate;
}
