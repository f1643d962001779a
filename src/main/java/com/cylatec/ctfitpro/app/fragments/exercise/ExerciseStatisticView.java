/*
 * Drives a ListView of ExerciseStatisticItem rows from an ExerciseQueryHelper.StatisticResult.
 * setupValues turns each exercise mode into a title, a count and a percentage of the total, in the
 * order sortedEntries gives. The inner adapter binds those values to recycled row views and tints
 * each row's bar by its position.
 */
package com.cylatec.ctfitpro.app.fragments.exercise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.cylatec.ctfitpro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExerciseStatisticView {

    /**
     * 定义的进度条颜色
     */
    private static int[] COLOR_IDS = new int[]{
            R.color.color_progressBar_walking,
            R.color.color_progressBar_jogging,
            R.color.color_progressBar_running,
            R.color.color_progressBar_ridding,
            R.color.color_progressBar_climbing,
    };

    /**
     * Values for one row: the display title, the raw count and that count as a whole percentage of
     * the total.
     */
    public static class ItemData {
        public CharSequence title;
        public int count, percent;
    }

    private ListView mListView;
    private StatisticAdapter mStatisticAdapter;
    private ArrayList<ItemData> mItemDataArray;

    public ExerciseStatisticView(ListView listView) {
        mItemDataArray = new ArrayList<>();
        mListView = listView;
        mStatisticAdapter = new StatisticAdapter();
        // The adapter reads mItemDataArray directly, so later setupValues calls only refill that
        // list and notify.
        mListView.setAdapter(mStatisticAdapter);
    }

    private Context getContext() {
        return mListView.getContext();
    }

    /**
     * The result must be non-null because it is read at once; the queries report no data as null,
     * so the caller checks first. Call this on the main thread, since notifyDataSetChanged updates
     * the list.
     */
    public void setupValues(ExerciseQueryHelper.StatisticResult result) {
        this.mItemDataArray.clear();
        int total = result.totalExerciseCount;
        List<Map.Entry<Integer, Integer>> sortedEntries = result.sortedEntries();
        for (Map.Entry<Integer, Integer> entry : sortedEntries) {
            ItemData data = new ItemData();
            data.title = ExerciseUtility.exerciseName(getContext(), entry.getKey());
            data.count = entry.getValue();
            if (total == 0) {
                data.percent = 0;
            } else {
                // Rounded to the nearest whole percent, e.g. 3 of 7 gives 42.86 and becomes 43.
                // Items of unlisted modes are in the total, so the rows can sum below 100.
                data.percent = Math.round(((float) entry.getValue() / total) * 100);
            }
            mItemDataArray.add(data);
        }
        mStatisticAdapter.notifyDataSetChanged();
    }

    private class StatisticAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemDataArray == null ? 0 : mItemDataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemDataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // This adapter only ever creates ExerciseStatisticItem rows, which keeps the cast
                // below valid for recycled views.
                view = new ExerciseStatisticItem(parent.getContext());
            }
            ItemData data = (ItemData) getItem(position);
            ExerciseStatisticItem item = (ExerciseStatisticItem) view;
            item.setTitle(data.title);
            item.setCount(data.count);
            item.setProgress(data.percent);
            // Colors cycle over the five ids by row position, not by exercise type, e.g. position
            // 6 uses index 1.
            int id = COLOR_IDS[position % COLOR_IDS.length];
            item.setProgressBarTint(ContextCompat.getColor(getContext(), id));
            return view;
        }
    }
}
