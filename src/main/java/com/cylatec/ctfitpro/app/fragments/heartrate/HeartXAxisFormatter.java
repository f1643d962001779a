/*
 * Turns x-axis slot values into hour marks. Every 6th slot (one hour) gets a mark, and every 4th
 * hour shows its number. For example, 24 gives "4", 30 gives "·" and 25 gives blank.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class HeartXAxisFormatter extends ValueFormatter {

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int hour = (int)value;
        if(hour % 6 == 0) {
            hour = hour / 6;
            if(hour % 4 == 0) {
                return StringUtils.format("%d", hour);
            }
            return "·";
        }
        return "";
    }

}
