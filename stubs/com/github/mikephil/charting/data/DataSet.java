// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of entries it is given; the chart reads it on every draw, so setValues followed by a
 * redraw shows the new values.
 */
public abstract class DataSet<T extends Entry> {
    protected List<Integer> mColors = new ArrayList<>();
    private List<T> mValues;
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    /** In dp. */
    private float mValueTextSize = 10f;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<>() : values;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setValues(List<T> values) {
        mValues = values;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /** Nothing is cached: the chart reads the entries when it draws. */
    public void notifyDataSetChanged() {
    }

    /** The colour of entry index: the colours repeat over the entries. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** No highlight line is drawn: the marker shows the highlighted entry. */
    public void setHighLightColor(int color) {
    }

    /** The legend is never drawn. */
    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }
}
