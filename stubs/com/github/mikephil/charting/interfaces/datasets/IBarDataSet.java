// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
