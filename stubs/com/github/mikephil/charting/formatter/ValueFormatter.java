// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

/**
 * Gives the text of axis labels and of values drawn on the data. The default shows whole numbers without
 * decimals and others with one.
 */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
