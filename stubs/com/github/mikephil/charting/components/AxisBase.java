// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;
    private DashPathEffect mGridDashPathEffect;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private boolean mCenterAxisLabels;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity;
    private boolean mCustomMin;
    private boolean mCustomMax;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private ValueFormatter mValueFormatter;

    /** The label values, filled by computeEntries. */
    public float[] mEntries = new float[0];

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Labels are drawn halfway to the next label; the formatter still gets the uncentred value. */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels;
    }

    /** With force, exactly count labels evenly spaced from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        // Any count is kept; MPAndroidChart clamps it to between 2 and 25.
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /** No limit line is ever added. */
    public void removeAllLimitLines() {
    }

    /**
     * The flag is discarded; MPAndroidChart stores it to draw limit lines under the data.
     */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    public String getFormattedLabel(int index) {
        // An index outside mEntries throws here, where MPAndroidChart returns an empty string.
        return getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    /** Takes the range from the bounds set on the axis, else from the data. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomMax) {
            mAxisMaximum = dataMax;
        }
        // An empty range is widened by 1 on one side only, so a flat series at 5 spans 5 to 6
        // here; MPAndroidChart adds 1 above and takes 1 below (4 to 6) and also pads bounds that
        // are not set with its space settings, which this stub leaves out.
        if (mAxisMaximum - mAxisMinimum < 1e-6f) {
            if (mCustomMax) {
                mAxisMinimum = mAxisMaximum - 1f;
            } else {
                mAxisMaximum = mAxisMinimum + 1f;
            }
        }
    }

    /** Label values over the shown part from..to: forced ones evenly spaced, else at a round step. */
    public void computeEntries(float from, float to) {
        if (mForceLabels) {
            mEntries = new float[mLabelCount];
            float step = (to - from) / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                mEntries[i] = from + i * step;
            }
            return;
        }
        float raw = (to - from) / mLabelCount;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = Math.max(mGranularity, Math.round(raw / magnitude) * magnitude);
        float first = (float) Math.ceil(from / step) * step;
        int n = (int) Math.floor((to - first) / step + 1e-3f) + 1;
        mEntries = new float[Math.max(n, 0)];
        for (int i = 0; i < mEntries.length; i++) {
            mEntries[i] = first + i * step;
        }
    }
}
