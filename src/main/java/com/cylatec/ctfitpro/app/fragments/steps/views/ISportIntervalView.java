/*
 * Declares the display callbacks for an interval sport screen: totals, per-period averages, a
 * count, bar-chart entries and exercise statistics, each passed in as plain values;
 * NewSportIntervalFragment implements all five and hands itself to its presenter.
 */
package com.cylatec.ctfitpro.app.fragments.steps.views;

import com.github.mikephil.charting.data.BarEntry;
import com.cylatec.ctfitpro.app.fragments.exercise.ExerciseQueryHelper;

import java.util.ArrayList;

public interface ISportIntervalView {
    /**
     * 更新运动统计，总运动量的统计。
     */
    void updateSportTotal(float totalKm, int totalSteps, int totalCal);

    /**
     * 更新平均统计
     */
    void updateSportAverage(float avgKm, int avgSteps, int avgCal);

    void updateSportMartNum(int martNum);


    /**
     * 更新图表数据
     */
    void updateChartData(ArrayList<BarEntry> entryList);

    /**
     * 统计结果
     */
    void updateExerciseStatistics(final ExerciseQueryHelper.StatisticResult result);

}
