/*
 * Counts recorded exercise sessions over a week, a month or a year and hands the totals to one
 * listener. Each public query starts its own thread. That thread builds day strings for the
 * interval, reads the stored exercise records for those days through the shared database helper,
 * and tallies them into a StatisticResult. A year query sums one month query per month. The
 * result, or null when nothing was recorded, goes to the listener on that worker thread, so a
 * listener that touches views has to post back to the main thread.
 */
package com.cylatec.ctfitpro.app.fragments.exercise;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.cylatec.ctfitpro.app.assistant.MathUtils;
import com.cylatec.ctfitpro.app.fragments.chart.Date2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExerciseQueryHelper {

    public interface OnStatisticResultListener {
        void onStatisticResult(StatisticResult result);
    }

    private Context mContext;
    private OnStatisticResultListener mStatisticResultListener;

    public ExerciseQueryHelper(Context context) {
        mContext = context;
    }

    public void setStatisticResultListener(OnStatisticResultListener statisticResultListener) {
        mStatisticResultListener = statisticResultListener;
    }

    /**
     * The lock only covers starting the thread; the query itself runs without it, so two
     * overlapping calls can report their results in either order.
     */
    public synchronized void queryStatisticByWeekend(final Date2 range) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Seven consecutive days starting at the range's start date, e.g. a Monday start
                // covers Monday to Sunday.
                StatisticResult result = queryInterval(range.getStartDate(), 7); // 一周的天数
                notifyStatisticResult(result);
            }
        }).start();
    }

    public synchronized void queryStatisticByMonth(final Date month) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticResult result = queryEachMonth(month);
                notifyStatisticResult(result);
            }
        }).start();
    }

    public synchronized void queryStatisticByYear(final Date year) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar nowCal = Calendar.getInstance();
                int nowYear = nowCal.get(Calendar.YEAR);
                // From here nowCal holds the requested date. So when its year equals the current
                // year, the month bound below is the requested date's month plus one, e.g. a date
                // in March gives three months, January to March.
                nowCal.setTime(year);
                int year = nowCal.get(Calendar.YEAR);
                int maxMonth = 12;
                if (year == nowYear) {
                    maxMonth = nowCal.get(Calendar.MONTH) + 1;
                }
                StatisticResult allResult = new StatisticResult();
                // Day 1 is set before the loop so that changing the month never lands on a day the
                // month lacks, such as the 31st turning February into early March.
                nowCal.set(Calendar.DAY_OF_MONTH, 1);
                for (int i = 0; i < maxMonth; i++) {
                    // Month index is 0-based. Day of month is 1; the other fields come from
                    // the given date.
                    nowCal.set(Calendar.MONTH, i);
                    Date month = nowCal.getTime();
                    // A month with no records yields null and is skipped, so add() only ever
                    // receives a filled result.
                    StatisticResult monthResult = queryEachMonth(month);
                    if (monthResult != null) {
                        allResult.add(monthResult);
                    }
                }
                // Same null-for-empty rule as queryInterval, so every query type reports no data
                // as null.
                if (allResult.totalExerciseCount == 0) {
                    allResult = null;
                }
                notifyStatisticResult(allResult);
            }
        }).start();
    }

    private void notifyStatisticResult(StatisticResult result) {
        // Read once into a local so a listener cleared on another thread between the check and the
        // call cannot cause a null dereference.
        OnStatisticResultListener listener = mStatisticResultListener;
        if (listener != null) {
            listener.onStatisticResult(result);
        }
    }

    private StatisticResult queryEachMonth(Date month) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(month);
        // Day 1 plus the month's actual length covers exactly the calendar month, e.g. February
        // 2024 gives 29 days from the 1st.
        startCal.set(Calendar.DAY_OF_MONTH, 1);
        Date startDate = startCal.getTime();
        int monthDays = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return queryInterval(startDate, monthDays);
    }

    /**
     * Builds one date string per day, stepping one calendar day at a time. For example, day 3 is
     * start + 3 calendar days.
     */
    private StatisticResult queryInterval(Date startDate, int dateRange) {
        long time = startDate.getTime();
        Calendar dayCal = Calendar.getInstance();
        dayCal.setTimeInMillis(time);
        ArrayList<String> dates = new ArrayList<>();
        for (int i = 0; i < dateRange; i++) {
            String dateStr = BHSQLiteOpenHelper.formatDateStr(dayCal.getTimeInMillis());
            dates.add(dateStr);
            // Calendar arithmetic rolls over month and year ends, so a 7-day range from 30 January
            // continues with 1 February.
            dayCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A null array makes the method return null; otherwise each non-null byte array is parsed
        // as one exercise record.
        final ArrayList<byte[]> dataObjArray = BHSQLiteOpenHelper.getInstance(mContext).querySportInfo("SportExercise", dates);
        StatisticResult result = null;
        if (dataObjArray != null) {
            result = new StatisticResult();
            for (byte[] data : dataObjArray) {
                if (data == null) continue;
                BHExerciseInfo exerciseInfo = new BHExerciseInfo();
                exerciseInfo.parseWithData(data);
                // Every parsed item counts toward the total, but only modes 1 to 10 have a slot in
                // statisticRecords, so other modes raise the total without a row; e.g. items with
                // modes 2, 2 and 0 give a total of 3 and a mode-2 count of 2.
                result.totalExerciseCount += exerciseInfo.exerciseLength;
                for (int j = 0; j < exerciseInfo.exerciseLength; j++) {
                    BHExerciseItem item = exerciseInfo.exerciseItems[j];
                    int mode = item.exerciseMode;
                    if (result.statisticRecords.containsKey(item.exerciseMode)) {
                        int count = result.statisticRecords.get(mode);
                        ++count;
                        result.statisticRecords.put(mode, count);
                    }
                }

            }
            // An interval whose records hold no items is reported as null, the same as one with no
            // records.
            if (result.totalExerciseCount == 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Per-mode tally for one interval, with the total kept separately because it can exceed the
     * sum of the per-mode counts.
     */
    public static class StatisticResult {
        public int totalExerciseCount = 0;
        public Map<Integer, Integer> statisticRecords;

        /**
         * 1:走路 ,2:跑步, 3:徒步, 4:爬山, 5:骑行, 6:室内跑, 7:球类, 8:游泳, 9:健身操, 10:瑜珈
         */
        private static final Integer[] keys = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        public StatisticResult() {
            // The reversed comparator makes iteration run from key 10 down to key 1.
            statisticRecords = new TreeMap<>(new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o2.compareTo(o1);
                }
            });
            // Every key starts at 0, so add() and the list view can read any key without a null
            // check.
            for (Integer key : keys) {
                statisticRecords.put(key, 0);
            }
        }

        /**
         * Relies on newObj also holding all ten keys, which the constructor guarantees; e.g.
         * merging 3 and 4 sessions of mode 2 stores 7.
         */
        public void add(StatisticResult newObj) {
            this.totalExerciseCount += newObj.totalExerciseCount;
            for (Integer key : keys) {
                statisticRecords.put(key, statisticRecords.get(key) + newObj.statisticRecords.get(key));
            }
        }

        /**
         * Fills fixed demo figures: a total of 100 and per-mode counts from MathUtils.random with
         * bounds 0 and 70.
         */
        public void randomValues() {
            this.totalExerciseCount = 100;
            for (Integer key : keys) {
                statisticRecords.put(key, MathUtils.random(0, 70));
            }
        }

        public List<Map.Entry<Integer, Integer>> sortedEntries() {
            List<Map.Entry<Integer, Integer>> entryList = new ArrayList<Map.Entry<Integer, Integer>>(statisticRecords.entrySet());
            // Collections.sort is stable, so equal counts keep the map's descending key order,
            // e.g. modes 5 and 3 both at 0 list 5 before 3.
            Collections.sort(entryList, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    return o2.getValue().compareTo(o1.getValue()); // 降序
                }
            });
            return entryList;
        }

    }
}
