// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Each bar is drawn in getColor(index) of its entry; bars have no border. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public float getBarBorderWidth() {
        return 0f;
    }
}
