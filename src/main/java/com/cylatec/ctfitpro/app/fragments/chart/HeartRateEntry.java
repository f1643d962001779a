/*
 * Heart-rate chart point with an optional timestamp in milliseconds, where 0 means no time is
 * known. getMarkerText gives the y value with no decimals and the bpm unit, prefixed with the time
 * formatted by the "kk:mm" pattern when a timestamp is present.
 */
package com.cylatec.ctfitpro.app.fragments.chart;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.util.Units;

public class HeartRateEntry extends Entry {

    private long mTimeStamp = 0L;

    public HeartRateEntry(float x, float y) {
        super(x, y);
    }

    public HeartRateEntry(float x, float y, long timeStamp) {
        super(x, y);
        mTimeStamp = timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getMarkerText(Context context) {
        if (mTimeStamp == 0L) {
            return StringUtils.format("%.0f %s", getY(), Units.bpm(context));
        }
        // This branch puts no space between the number and the unit, unlike the branch above.
        return StringUtils.format("%s %.0f%s", DateFormat.format("kk:mm", mTimeStamp), getY(), Units.bpm(context));
    }
}
