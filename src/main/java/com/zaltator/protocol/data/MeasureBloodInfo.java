/*
 * One reading of bloodMax and bloodMin, timed to the minute, kept as a database row through
 * LitePal.
 */
package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

public class MeasureBloodInfo extends LitePalSupport {
    public int id;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    public int bloodMax;
    public int bloodMin;
}
