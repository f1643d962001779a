/*
 * Provides static helpers that style two line charts, one for heart rate and one for blood
 * pressure. Both start with the inherited initGeneralChart and share initChar for touch and
 * padding settings. X-axis labels are looked up in the static arrays stringsHeart and
 * stringsBlood, which callers fill, and any index past an array's end gets an empty label.
 * findValuesTimes converts the index of a value into an mm:ss time at 10 seconds per index.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure;

import android.content.Context;
import android.graphics.Color;

import com.zaltator.protocol.core.BHDataManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;
import com.cylatec.ctfitpro.app.util.ChartUtility;

public class DetectionUtility extends ChartUtility {
    /**
     * These equal the 40 to 180 y-axis range that initBloodLineChar sets with literals.
     */
    public static final int  BLOOD_MAX = 180;
    public static final int  BLOOD_MIN = 40;
    public static String[] stringsHeart;
    public static String[] stringsBlood;

    public static void initHeartReatLineChar(Context context, LineChart lineChart){
        //Apply basic config
        initGeneralChart(context, lineChart);

        //Change no data text
        lineChart.setNoDataText(context.getString(R.string.heartrate_no_data));


        //Apply general config
        initChar(lineChart);

        // The count of heart-rate samples in the shared measurement info is read once here to
        // choose the x-axis layout. Later growth of that list does not re-run this choice.
        int day = BHDataManager.getInstance().instantMeasureBloodInfo.getHeartReats().size();

        //Use custom marker
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        lineChart.setMarker(marker);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1.0f);
        xAxis.setTextColor(Color.BLACK);


        // With more than 7 points, the axis spans 0 to day-1 and shows a window just over 6 units
        // wide, scrolled to the far end. For example, 20 points give an axis of 0..19 with 13..19
        // visible. With 7 or fewer points, the axis is fixed at 0..6 with 7 forced labels.
        if (day > 7){
            xAxis.setLabelCount(6,false);
            xAxis.setAxisMaximum((day - 1) );
            lineChart.setVisibleXRangeMaximum(6.001f);
            lineChart.moveViewToX(Integer.MAX_VALUE);
        }else {
            xAxis.setLabelCount(7,true);
            xAxis.setAxisMaximum(6.0f);
            xAxis.setAxisMinimum(0.0f);
        }

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The axis value is truncated to an index, so 3.0 reads stringsHeart[3]. A null
                // array or an index past the end gives an empty label.
                int v = (int) value;
                if (stringsHeart != null && (stringsHeart.length-1) >= v) {
                    return stringsHeart[v];
                } else {
                    return "";
                }
            }
        });

        //Remove right axis
        lineChart.getAxisRight().setEnabled(false);

        //Restyle left axis
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.removeAllLimitLines();
        yAxis.setDrawLimitLinesBehindData(true);
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawTopYLabelEntry(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(true);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setDrawLabels(true);
        yAxis.setLabelCount(5,true);
        // Five forced labels across 40..200 land every 40 units: 40, 80, 120, 160 and 200.
        yAxis.setAxisMaximum(200);
        yAxis.setAxisMinimum(40);

        //Hide legend
        lineChart.getLegend().setEnabled(false);
    }

    private static void initChar(LineChart lineChart) {

        //Change no data text color
        lineChart.setNoDataTextColor(Color.WHITE);

        //Disable grid background
        lineChart.setDrawGridBackground(false);

        //Remove description
        lineChart.getDescription().setEnabled(false);

        //Enable touch gestures, disable scaling
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        // Dragging stays on while scaling is off, so the scrolling window set for longer
        // heart-rate series can still be moved by hand.
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setScaleYEnabled(false);

        //Apply extra offsets (padding)
        lineChart.setExtraLeftOffset(12);
        lineChart.setExtraRightOffset(12);
        lineChart.setExtraBottomOffset(15);
    }


    public static void initBloodLineChar(Context context, LineChart lineChart){
        //Apply basic config
        initGeneralChart(context, lineChart);

        //Change no data text
        lineChart.setNoDataText(context.getString(R.string.blood_no_data));


        //Apply general config
        initChar(lineChart);

        BloodMarker marker = new BloodMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix("mmHg");
        lineChart.setMarker(marker);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1.0f);
        xAxis.setTextColor(Color.WHITE);


        // Seven forced labels on a fixed 0..6 axis give one label per integer slot, each read from
        // stringsBlood.
        xAxis.setLabelCount(7,true);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setAxisMaximum(6.0f);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int v = (int) value;

                if (stringsBlood != null && (stringsBlood.length-1) >= v) {
                    return stringsBlood[v];
                } else {
                    return "";
                }
            }
        });

        //Remove right axis
        lineChart.getAxisRight().setEnabled(false);

        //Restyle left axis
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.removeAllLimitLines();
        yAxis.setDrawLimitLinesBehindData(true);
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawTopYLabelEntry(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(true);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setDrawLabels(true);
        // Five forced labels across 40..180 land every 35 units: 40, 75, 110, 145 and 180.
        yAxis.setLabelCount(5,true);
        yAxis.setAxisMaximum(180);
        yAxis.setAxisMinimum(40);

        //Hide legend
        lineChart.getLegend().setEnabled(false);
    }

    /**
     * Scans the array for the first element equal to key and returns null if none matches. For
     * values {70, 72, 75} and key 75, index 2 gives "00:20".
     */
    public static String findValuesTimes(int key, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (key == values[i]) {
                return indexToTimeStr(i);
            }
        }
        return null;
    }

    private static String indexToTimeStr(int index) {
        // Each index stands for 10 seconds, so index 7 becomes 70 seconds and formats as "01:10".
        int time = index * 10;
        int m = time / 60;
        int s = time % 60;
        return String.format("%02d:%02d", m, s);
    }
}
