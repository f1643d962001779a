// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.components;

/** Labels are always drawn below the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition pos) {
    }
}
