/*
 * Labels the heart rate chart's x axis, where positions run from 0 to 96 in ten-minute steps from
 * 20:00: every 24 steps gets an hour number, other whole hours get a dot, and everything else gets
 * nothing.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class SleepXAxisFormatter extends ValueFormatter {
    public SleepXAxisFormatter() {
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int step = (int) value;
        if(step == 0){
            return StringUtils.format("%d", 20);
        }
        if(step == 24){
            return StringUtils.format("%d", 0);
        }
        if(step == 48){
            return StringUtils.format("%d", 4);
        }
        if(step == 72){
            return StringUtils.format("%d", 8);
        }
        if(step == 96){
            return StringUtils.format("%d", 12);
        }
        // Multiples of 6 are whole hours, such as 6 for 21:00.
        if(step % 6 == 0){
            return "·";
        }
        else{
            return "";
        }
    }
}
