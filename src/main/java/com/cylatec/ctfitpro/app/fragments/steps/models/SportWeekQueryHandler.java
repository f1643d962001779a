/*
 * Builds seven SportShortModel entries, one per day of the week that starts at the start date of a
 * Date2 range. WeekQueryTask collects day keys for each day that is not later than now. It fetches
 * the total-sport blobs for those keys in one query and copies steps, calories and distance into
 * each model. Invalid models then fill the list up to seven.
 */
package com.cylatec.ctfitpro.app.fragments.steps.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.cylatec.ctfitpro.app.fragments.chart.Date2;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SportWeekQueryHandler extends QueryHandlerBase<Date2> {

    public SportWeekQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    public synchronized void query(String tag, Date2 param) {
        super.query(tag, param);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new WeekQueryTask(mContext, mTaskCallback);
    }

    private static class WeekQueryTask extends QueryTaskBase {

        WeekQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam params) {
            Object data = params.getParam();
            if (data instanceof Date2) {
                Date2 date2 = (Date2)data;
                Date startDate = date2.getStartDate();
                Date endDate = date2.getEndDate();
                // Either end being null yields null. Past this check the end date is not read
                // again, because the loop length is fixed at seven.
                if (startDate == null || endDate == null) {
                    return null;
                }

                ArrayList<String> datas = new ArrayList<>();
                Calendar dayCal = Calendar.getInstance();
                dayCal.setTime(startDate);
                long currentTime = System.currentTimeMillis();
                // Keys start at the start date's own time of day. If that time is midnight, today
                // is included, since today's midnight never exceeds now.
                for (int i=0; i < 7; ++i) {
                    // Steps one calendar day at a time, so a clock change keeps one key per day.
                    long time = dayCal.getTimeInMillis();
                    // The calendar is advanced before the future check, which is why the time is
                    // read into a local variable first.
                    dayCal.add(Calendar.DAY_OF_MONTH, 1);
                    if (time > currentTime) {
                        break;
                    }

                    String str = BHSQLiteOpenHelper.formatDateStr(time);
                    datas.add(str);
                }

                ArrayList<byte[]> raws = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", datas);
                // A null answer from the store yields null for the whole week.
                if (raws == null) {
                    return null;
                }

                BHTotalSportInfo info = new BHTotalSportInfo();
                ArrayList<SportShortModel> result = new ArrayList<>();
                for (byte[] bytes : raws) {
                    SportShortModel model = new SportShortModel(true);
                    // A missing record is a valid day with zero totals, which keeps it distinct
                    // from future days.
                    if (bytes == null) {
                        result.add(model);
                        continue;
                    }

                    info.parseWithBytes(bytes);
                    model.steps = info.todaySteps;
                    model.calories = info.todayCalories;
                    model.distanceInKm = info.getDistanceInKm();
                    result.add(model);
                }

                // days still in the future are padded with invalid entries
                int diff = 7 - result.size();
                // For example, a week starting at Monday midnight queried on Wednesday gives three
                // keys. If one entry comes back per key, four invalid models are added.
                for (int i=0; i<diff; ++i) {
                    result.add(new SportShortModel(false));
                }

                return result;
            }

            return null;
        }
    }

}
