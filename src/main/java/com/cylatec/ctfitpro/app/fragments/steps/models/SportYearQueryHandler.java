/*
 * Builds twelve monthly SportShortModel totals for the year that contains the given Date.
 * YearQueryTask decides how many months have started. For a past year that is all twelve;
 * otherwise it runs through the current month. Each started month goes to queryEachMonthData,
 * which sums the stored daily total-sport blobs, counts the days that reached the step goal read
 * through LitePal, and records how many days have passed. Later months get invalid models.
 */
package com.cylatec.ctfitpro.app.fragments.steps.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.litepal.LitePal;

public class SportYearQueryHandler extends QueryHandlerBase<Date> {

    public SportYearQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new YearQueryTask(mContext, mTaskCallback);
    }

    private static class YearQueryTask extends QueryTaskBase {

        YearQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam params) {

            Object data = params.getParam();
            if (data instanceof Date) {
                Date date = (Date)data;
                // Calendar months are zero-based, so in June nowMonth is 5 and indexes 0 to 5 are
                // queried, while 6 to 11 are invalid.
                int nowMonth = CalendarUtils.getDateField(new Date(), Calendar.MONTH);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Any earlier year is treated as fully passed, so nowMonth becomes DECEMBER (11)
                // and every month is queried.
                if (calendar.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) {
                    nowMonth = Calendar.DECEMBER;
                }
                // Setting the day to 1 before the month avoids rolling over, for example from the
                // 31st into a month with only 30 days.
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.MONTH, 0);
                ArrayList<SportShortModel> list = new ArrayList<>();
                for (int i=0; i < 12; ++i) {
                    SportShortModel model;
                    // Once i exceeds nowMonth every later index does too, so the calendar only
                    // needs to advance for queried months.
                    if (i > nowMonth) {
                        model = new SportShortModel(false);
                        list.add(model);
                        continue;
                    }

                    model = queryEachMonthData(calendar.getTime());
                    list.add(model);
                    calendar.add(Calendar.MONTH, 1);
                }

                return list;
            }

            return null;
        }

        /**
         * Returns one valid model for the month of the given date. steps, calories and distance
         * are summed over the days up to now. monthStepsReachTargetDays counts the days whose
         * steps met the goal. totalDays is the month length, and passedDays is the number of days
         * walked.
         */
        private SportShortModel queryEachMonthData(Date date) {
            long currTime = System.currentTimeMillis();
            int days = CalendarUtils.getDaysOfMonth(date);
            int passedDays = 0;
            // The goal is read from the first stored ReceiveSettingData row on every call, so each
            // month is judged against the current goal.
            ReceiveSettingData receiveSettingData = LitePal.select("goalSteps").findFirst(ReceiveSettingData.class);
            int targetSteps = receiveSettingData.goalSteps;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DATE, 1);
            CalendarUtils.clearTimeField(calendar);

            ArrayList<String> timeStrs = new ArrayList<>();

            // As in the month view, the walk starts at midnight on day 1 and stops at the first
            // day after now. For example, in a 30-day April on the 12th, passedDays is 12 and
            // totalDays is 30.
            for (int i=0; i < days; ++i) {
                long timeInMillis = calendar.getTimeInMillis();
                if (timeInMillis > currTime) {
                    break;
                }

                ++passedDays;
                String timeStrr = BHSQLiteOpenHelper.formatDateStr(timeInMillis);
                timeStrs.add(timeStrr);
                calendar.add(Calendar.DATE, 1);
            }

            SportShortModel model = new SportShortModel(true);
            model.totalDays = days;
            model.passedDays = passedDays;

            ArrayList<byte[]> datas = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", timeStrs);
            // If the store returns null, the model still carries totalDays and passedDays, with
            // zero totals.
            if (datas == null) {
                return model;
            }

            BHTotalSportInfo info = new BHTotalSportInfo();
            for (byte[] bytes : datas) {
                // Days without a record add nothing to the totals and never count toward the goal
                // days.
                if (bytes == null) {
                    continue;
                }

                info.parseWithBytes(bytes);
                model.distanceInKm += info.getDistanceInKm();
                model.steps += info.todaySteps;
                model.calories += info.todayCalories;
                // A day exactly at the goal counts as reached. With a goal of 8000, a day of 8000
                // steps increments the count.
                if (info.todaySteps >= targetSteps) {
                    ++model.monthStepsReachTargetDays;
                }
            }

            return model;
        }
    }

}
