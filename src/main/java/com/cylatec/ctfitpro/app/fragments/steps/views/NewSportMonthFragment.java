/*
 * Month tab of the interval sport screen: DateBar and chart mode 2, a SportMonthPresenter, and
 * chart updates that first size the x-axis labels to the number of entries before the base class
 * draws them.
 */
package com.cylatec.ctfitpro.app.fragments.steps.views;

import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.steps.StepsChartUtility;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.ISportPresenter;
import com.cylatec.ctfitpro.app.fragments.steps.presenters.SportMonthPresenter;

import java.util.ArrayList;

public class NewSportMonthFragment extends NewSportIntervalFragment {
    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportMonthPresenter(getContext(), this);
    }

    @Override
    protected int modeForDateBar() {
        return 2;
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> entryList) {
        // 根据数据，重置图表x轴轴标签
        if (null != entryList && entryList.size() > 0) {
            // Axis setup follows the entry count, e.g. 30 entries set the axis up for 30 values;
            // null or empty lists leave the axis as it was and go straight to the base handling.
            int valueCount = entryList.size();
            StepsChartUtility.initMonthXAxis(mBarChart, valueCount);
        }
        super.updateChartData(entryList);
    }
}
