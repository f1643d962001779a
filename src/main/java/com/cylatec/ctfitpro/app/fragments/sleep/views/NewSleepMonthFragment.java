/*
 * Month variant of the sleep interval screen: date-bar mode 2, a SleepMonthPresenter, and an x
 * axis sized to the number of entries before each chart update.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.sleep.SleepChartUtility;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.ISleepPresenter;
import com.cylatec.ctfitpro.app.fragments.sleep.presenters.SleepMonthPresenter;

import java.util.ArrayList;

public class NewSleepMonthFragment extends NewSleepIntervalFragment
{

    @Override
    protected int modeForDateBar() {
        return 2;
    }

    @Override
    protected ISleepPresenter onCreatePresenter() {
        return new SleepMonthPresenter(getContext(), this);
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> chartItems){

        // A null or empty list leaves the axis as it is and goes straight to the base update,
        // which clears or keeps the chart.
        if(chartItems != null && chartItems.size() > 0){
            SleepChartUtility.initMonthXAxis(mBarChart, chartItems.size());
        }

        super.updateChartData(chartItems);

    }
}
