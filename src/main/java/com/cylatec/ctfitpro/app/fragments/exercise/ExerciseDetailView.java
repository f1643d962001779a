/*
 * Renders one vertical block per recorded workout from a BHExerciseInfo. setExerciseData clears
 * the old children, skips null or empty slots, builds each block with createBlock, and shows the
 * view only if at least one block was added. A block holds a header (mode icon, name, duration), a
 * two-line values text in km or miles depending on the user's unit setting, and a 160 dp
 * heart-rate chart. The chart's colour gradient is applied after layout.
 */
package com.cylatec.ctfitpro.app.fragments.exercise;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;
import com.cylatec.ctfitpro.app.util.Units;

import app.ralnovan.assistant.uitableview.DimensionUtils;

import java.util.ArrayList;

/**
 * The day's workouts, one block each: icon, name and times; steps, distance and calories; average
 * and highest heart rate; the heart-rate line chart. Hidden when the day has none.
 */
public class ExerciseDetailView extends LinearLayout {

    public ExerciseDetailView(Context context) {
        this(context, null);
    }

    public ExerciseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Starts hidden, so nothing shows until setExerciseData adds at least one block.
        setVisibility(GONE);
    }

    /**
     * Clearing first makes repeated calls replace the blocks rather than append to them. A null
     * info or a null item array leaves the view empty and hidden.
     */
    public void setExerciseData(BHExerciseInfo exerciseInfo) {
        removeAllViews();
        if (exerciseInfo != null && exerciseInfo.exerciseItems != null) {
            // Bounded by both the declared length and the array, so an exerciseLength of 5 with 3
            // items reads only 3, and a length of 0 reads none.
            int count = Math.min(exerciseInfo.exerciseLength, exerciseInfo.exerciseItems.length);
            for (int i = 0; i < count; i++) {
                BHExerciseItem item = exerciseInfo.exerciseItems[i];
                // a slot with start and end 0 is empty
                if (item == null || (item.exerciseStartTime == 0 && item.exerciseEndTime == 0)) continue;
                addView(createBlock(item));
            }
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    private LinearLayout createBlock(BHExerciseItem item) {
        Context context = getContext();
        int padding16 = DimensionUtils.dp2px(context, 16);
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(VERTICAL);
        block.setPadding(padding16, padding16, padding16, 0);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(ExerciseUtility.exerciseIconRes(context, item.exerciseMode));
        header.addView(icon);
        TextView name = new TextView(context);
        name.setTextSize(16);
        name.setPadding(DimensionUtils.dp2px(context, 8), 0, 0, 0);
        // The mode name, two spaces, then the item's own duration string.
        name.setText(TextUtils.concat(ExerciseUtility.exerciseName(context, item.exerciseMode), "  ", item.getDurationString()));
        header.addView(name);
        block.addView(header);

        // exerciseDistance is divided by 1000, so 2500 becomes 2.50 in km, or that value converted
        // by kilometer_to_mile for imperial users.
        double distance = item.exerciseDistance / 1000.0;
        CharSequence distanceUnit = Units.Distance.km(context);
        if (BHDataManager.getInstance().userInfoExtension.isImperial()) {
            distance = PickerOptionsUtils.kilometer_to_mile(distance);
            distanceUnit = Units.Distance.mile(context);
        }
        TextView values = new TextView(context);
        // Line one gives steps, distance to two decimals, and calories. Line two gives average and
        // highest heart rate, each followed by the bpm unit.
        values.setText(StringUtils.format("%d %s   %.2f %s   %d %s\n%s %d %s   %s %d %s",
                item.exerciseSteps, context.getString(R.string.unit_steps),
                distance, distanceUnit,
                item.exerciseCalories, context.getString(R.string.unit_calorie),
                context.getString(R.string.sport_average), item.averHeart, Units.bpm(context),
                context.getString(R.string.heartrate_highest), item.maxHeart, Units.bpm(context)));
        values.setPadding(0, DimensionUtils.dp2px(context, 8), 0, DimensionUtils.dp2px(context, 8));
        block.addView(values);

        LineChart chart = new LineChart(context);
        chart.setBackgroundColor(Color.DKGRAY);
        ExerciseUtility.initExerciseHeartLineChart(context, chart);
        // Without heart samples the chart is still added, just with no data set.
        if (item.exerciseHearts != null && item.exerciseHearts.length > 0) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int i = 0; i < item.exerciseHearts.length; i++) {
                // x is the sample index and y the reading, so samples {90, 110} become (0, 90) and
                // (1, 110).
                entries.add(new Entry(i, item.exerciseHearts[i]));
            }
            chart.setData(ExerciseUtility.generateExerciseLineData(entries, null));
            // the gradient needs the chart's measured height
            chart.post(() -> {
                ExerciseUtility.setLineChartGradient(chart);
                chart.invalidate();
            });
        }
        // Fixed 160 dp height for every block's chart, whether or not it has data.
        block.addView(chart, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dp2px(context, 160)));
        return block;
    }
}
