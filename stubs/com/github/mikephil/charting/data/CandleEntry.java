// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.data;

/** The app only checks for it and reads its high; it is plotted at its high. */
public class CandleEntry extends Entry {

    public CandleEntry(float x, float high) {
        super(x, high);
    }

    public float getHigh() {
        return getY();
    }
}
