/*
 * Shared base for the week, month and year sleep presenters. A subclass's query handler passes its
 * QueryResult to handleQueryResult, which unwraps a list of SleepShortModel and hands it to
 * onResult. onResult sums the valid models, averages them, and sends a bar chart plus total and
 * average sleep and deep-sleep minutes to ISleepIntervalView. Subclasses create their query
 * handler in init.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.presenters;

import android.content.Context;

import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.sleep.models.SleepShortModel;
import com.cylatec.ctfitpro.app.fragments.sleep.views.ISleepIntervalView;
import com.cylatec.ctfitpro.app.models.QueryResult;

import java.util.ArrayList;

public abstract class SleepIntervalPresenter implements ISleepPresenter {
    ISleepIntervalView mSleepIntervalView;

    SleepIntervalPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        mSleepIntervalView = sleepIntervalView;
        init(context);
    }

    @SuppressWarnings("unchecked")
    void handleQueryResult(QueryResult queryResult) {
        ArrayList<SleepShortModel> models = null;

        if (queryResult != null && queryResult.getResult() != null) {
            try {
                // This unchecked cast only checks for ArrayList. The element types are not checked
                // until onResult reads each model.
                models = (ArrayList<SleepShortModel>) queryResult.getResult();
            } catch (Exception e) {
                // Not a list: treated as no data
            }
        }

        onResult(models);
    }

    /**
     * Invalid models get a zero-height bar and are left out of both the totals and the divisor.
     * Example: 420, invalid, 480 minutes gives bars 7.0, 0 and 8.0, a total of 900, and an average
     * of 900/2 = 450 using integer division. Null models give a null chart and all zeros.
     */
    protected void onResult(ArrayList<SleepShortModel> models) {
        int totalSleepMinutes = 0;
        int averageSleepMinutes = 0;
        int totalDeepMinutes = 0;
        int averageDeepMinutes = 0;
        float[] sleepHours = null;

        if (models != null) {
            // Calculate total and average length of sleep and deep sleep.
            int size = models.size();
            sleepHours = new float[size];
            int validCount = 0;
            for (int i=0; i<size; i++) {
                SleepShortModel model = models.get(i);
                if (!model.isValid()) {
                    sleepHours[i] = 0;
                } else {
                    validCount++;

                    totalSleepMinutes += model.totalSleepMinutes;
                    totalDeepMinutes += model.totalDeepMinutes;
                    sleepHours[i] = minutesToHours(model.totalSleepMinutes);
                }
            }

            if (validCount > 0) {
                averageSleepMinutes = totalSleepMinutes / validCount;
                averageDeepMinutes = totalDeepMinutes / validCount;
            }
        }

        // Update sleep bar chart.
        mSleepIntervalView.updateChartData(generateChartEntries(sleepHours));
        // Update sleep time information.
        mSleepIntervalView.updateTotalSleep(totalSleepMinutes, averageSleepMinutes);
        // Update deep sleep length information.
        mSleepIntervalView.updateDeepSleep(totalDeepMinutes, averageDeepMinutes);
    }

    ArrayList<BarEntry> generateChartEntries(float[] barChartArray) {
        if (barChartArray == null)
            return null;

        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < barChartArray.length; i++) {
            entries.add(new BarEntry(i, barChartArray[i]));
        }
        return entries;
    }

    /**
     * Rounds to one decimal place. Example: 425 minutes is 7.083 hours; times 10 rounds to 71,
     * which gives 7.1.
     */
    float minutesToHours(int minutes) {
        float hour = minutes / (float)60;
        return Math.round(hour * 10) / (float)10;
    }

    /**
     * Called from the constructor, before the subclass constructor body runs. A subclass field set
     * here must have no initializer, or the initializer would overwrite the value.
     */
    protected void init(Context context) {

    }
}
