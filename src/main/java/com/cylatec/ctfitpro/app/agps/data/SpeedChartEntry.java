/*
 * Speed-graph point that also keeps the sample's timestamp, so a chart marker can show the time
 * next to the speed.
 */
package com.cylatec.ctfitpro.app.agps.data;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.util.Units;

public class SpeedChartEntry extends Entry {
    private long mTimeStamp = 0;
    public SpeedChartEntry(float x, float val, long timeStamp) {
        super(x, val);
        mTimeStamp = timeStamp;
    }

    public String getMarkerText(Context context) {
        // A timestamp of 0 or less drops the time prefix. Otherwise kk prints hours 1–24, so a
        // speed of 7.2 at 14:05 shows 14:05, 7.20 and then the unit label.
        if(mTimeStamp > 0) {
            return StringUtils.format("%s %.2f %s", DateFormat.format("kk:mm", mTimeStamp), getY(), Units.Speed.km_p_h(context));
        } else {
            return StringUtils.format("%.2f %s", getY(), Units.Speed.km_p_h(context));
        }
    }
}
