// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.components;

/** Labels are always drawn outside the chart; the data is plotted against the left axis. */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private boolean mDrawTopYLabelEntry = true;

    public void setPosition(YAxisLabelPosition pos) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setSpaceTop(float percent) {
    }
}
