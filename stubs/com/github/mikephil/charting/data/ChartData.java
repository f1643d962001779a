// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/**
 * Keeps the list of data sets it is given (not a copy): sets added to it later are shown too.
 */
public abstract class ChartData<T> {
    private final List<T> mDataSets;

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** Nothing is cached: the chart reads the data sets when it draws. */
    public void notifyDataChanged() {
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            ((DataSet<?>) set).setValueTextSize(size);
        }
    }

    /** Values are drawn in the default typeface. */
    public void setValueTypeface(Typeface tf) {
    }
}
