package com.cylatec.ctfitpro.app.fragments.exercise;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Line set of the exercise heart-rate and track speed charts. Its colours come from the chart's
 * line paint, which ExerciseUtility.setLineChartGradient shades by height (red high, green low);
 * a single colour set with setColor is used where no gradient is applied.
 */
public class ColorsLineDataSet extends LineDataSet {

    public ColorsLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
