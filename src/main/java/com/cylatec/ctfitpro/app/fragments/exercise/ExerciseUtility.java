/*
 * Chart and label helpers for exercise screens. One method styles an MPAndroidChart LineChart for
 * heart rate. Another wraps a list of entries into single-set LineData drawn as a smooth line. A
 * third paints that line with a vertical color gradient once the chart has been laid out. Two
 * lookups map an exercise mode number to its display name and icon, falling back to walking for
 * modes they do not list.
 */
package com.cylatec.ctfitpro.app.fragments.exercise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.DrawableRes;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;
import com.cylatec.ctfitpro.app.util.ChartUtility;

import java.util.ArrayList;

public class ExerciseUtility extends ChartUtility {

    /**
     * Top of the heart-rate y axis; the bottom is fixed at 40 in initExerciseHeartLineChart.
     */
    private static final int HEART_RATE_LIMIT_VALUE4 = 200;

    /**
     * Turns off the description, legend, zoom, drag and scale, hides the x axis and the right y
     * axis, and fixes the left axis to the range 40 to 200.
     */
    static void initExerciseHeartLineChart(Context context, LineChart chart) {
        chart.setNoDataText(context.getString(R.string.sport_no_exercise_heartrate_data));
        chart.setNoDataTextColor(Color.parseColor("#FFFFFF"));
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        {
            BalloonMarker marker = new BalloonMarker(context);
            // The marker is given a no-decimals format and the bpm unit as suffix for the touched
            // value.
            marker.setFormat("%.0f");
            marker.setSuffix(context.getText(R.string.unit_bpm));
            chart.setMarker(marker);
        }
        {
            XAxis xAxis = chart.getXAxis();
            xAxis.setEnabled(false);
            xAxis.setDrawLabels(false);
            xAxis.setDrawAxisLine(false);
        }
        {
            YAxis yAxis = chart.getAxisRight();
            yAxis.setEnabled(false);
        }
        {
            YAxis yAxis = chart.getAxisLeft();
            yAxis.setDrawGridLines(true);
            yAxis.setDrawAxisLine(false);
            yAxis.setTextColor(Color.WHITE);
            yAxis.setGridColor(Color.WHITE);
            yAxis.setDrawLabels(true);
            // Forcing 5 labels over 40 to 200 places them at 40, 80, 120, 160 and 200.
            yAxis.setLabelCount(5, true);
            yAxis.setAxisMinimum(40);
            yAxis.setAxisMaximum(HEART_RATE_LIMIT_VALUE4);
        }
        {
            Legend legend = chart.getLegend();
            legend.setEnabled(false);
        }
    }

    public static LineData generateExerciseLineData(ArrayList<Entry> entries, final String label) {
        String label2 = label;
        // A null label becomes an empty string before it reaches the data set.
        if (label2 == null) {
            label2 = "";
        }
        ColorsLineDataSet set1 = new ColorsLineDataSet(entries, label2);
        set1.setDrawValues(false);
        // Cubic Bezier smooths the line between points; circles, values and fill are off, so only
        // the line is drawn.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setHighLightColor(0xFF33FFFF);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        set1.setDrawFilled(false);
        set1.setLineWidth(2f);
        set1.setFormLineWidth(1.0f);
        set1.setFormSize(15.f);
        set1.setValueTextSize(9f);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        return new LineData(dataSets);
    }

    /**
     * Applies a vertical red-yellow-green gradient to the chart's line paint.
     * Does nothing while the chart has no height yet.
     *
     * @param chart The chart
     */
    public static void setLineChartGradient(LineChart chart) {
        int height = chart.getHeight();
        // Before layout the height is 0 and the gradient would have no length. So the call has to
        // be repeated once the chart has its size, and again whenever the height changes, because
        // the gradient is fixed to that height.
        if (height == 0) return;
        int[] colors = new int[]{
                Color.RED,
                Color.YELLOW,
                Color.GREEN
        };
        // Positions run from the top: down to 40% of the height is red, 60% is yellow and from 90%
        // on is green, blended in between, so high values on the axis draw red.
        float[] positions = new float[]{
                0.4f,
                0.6f,
                0.90f
        };
        // CLAMP keeps the end colors beyond the first and last positions.
        LinearGradient gradient = new LinearGradient(
                0, 0,
                0, height,
                colors, positions,
                Shader.TileMode.CLAMP
        );
        Paint paintRender = chart.getRenderer().getPaintRender();
        // The shader is set on the paint that the chart's renderer returns, so it applies to what
        // that renderer draws with this paint.
        paintRender.setShader(gradient);
    }

    /**
     * 1:走路 ,2:跑步, 3:徒步, 4:爬山, 5:骑行, 6:室内跑, 7:球类, 8:游泳, 9:健身操, 10:瑜珈
     *
     * @param context The context
     * @param type    The type
     * @return Exercise string
     */
    static CharSequence exerciseName(Context context, int type) {
        // Modes 0 and 1, and any mode not listed, all map to the walking string.
        switch (type) {
            case 0:
            case 1:
                return context.getString(R.string.exercise_walking);
            case 2:
                return context.getString(R.string.exercise_running);
            case 3:
                return context.getString(R.string.exercise_hiking);
            case 4:
                return context.getString(R.string.exercise_climbing);
            case 5:
                return context.getString(R.string.exercise_biking);
            case 6:
                return context.getString(R.string.exercise_indoorRunning);
            case 7:
                return context.getString(R.string.exercise_balls);
            case 8:
                return context.getString(R.string.exercise_swimming);
            case 9:
                return context.getString(R.string.exercise_aerobics);
            case 10:
                return context.getString(R.string.exercise_yoga);
        }
        return context.getString(R.string.exercise_walking);
    }

    @DrawableRes
    static int exerciseIconRes(Context context, int type) {
        // Only modes 2, 4, 5, 6, 7 and 8 have their own icon; every other mode, including 1, 3, 9
        // and 10, gets the walking icon.
        switch (type) {
            case 2:
                return R.mipmap.ic_running;
            case 4:
                return R.mipmap.ic_climbing;
            case 5:
                return R.mipmap.ic_biking;
            case 6:
                return R.mipmap.ic_treadmill_running;
            case 7:
                return R.mipmap.ic_football;
            case 8:
                return R.mipmap.ic_swimming;
        }
        return R.mipmap.ic_walking;
    }
}
