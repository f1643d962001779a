/*
 * Line data set for the heart-rate chart; it hands its entries and label straight to LineDataSet,
 * and its getColor override returns the inherited colour unchanged.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class HeartRateDataSet extends LineDataSet{
    private static final String TAG = HeartRateDataSet.class.getSimpleName();
    public HeartRateDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    @Override
    public int getColor(int index) {
        return super.getColor(index);
    }
}
