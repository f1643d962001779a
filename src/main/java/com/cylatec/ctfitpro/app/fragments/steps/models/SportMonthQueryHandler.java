/*
 * Builds one SportShortModel per day of the month that contains the given Date, for a monthly
 * view. MonthQueryTAsk walks from the first of that month one day at a time and collects a day key
 * for every day up to now. It fetches the stored total-sport blob for all keys in one query and
 * copies steps, calories and distance into one model per day. The tail is then padded with invalid
 * models so that the list length equals the month length.
 */
package com.cylatec.ctfitpro.app.fragments.steps.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SportMonthQueryHandler extends QueryHandlerBase<Date> {

    public SportMonthQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new MonthQueryTAsk(mContext, mTaskCallback);
    }

    private static class MonthQueryTAsk extends QueryTaskBase {

        MonthQueryTAsk(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam params) {
            Object data = params.getParam();
            if (data instanceof Date) {
                Date date = (Date)data;
                int daysOfMonth = CalendarUtils.getDaysOfMonth(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Starting at midnight on day 1 means today's key is included, because today's
                // midnight is never later than now. For example, on the 10th of a 31-day month,
                // keys for the 1st through the 10th are collected.
                calendar.set(Calendar.DATE, 1);
                CalendarUtils.clearTimeField(calendar);

                long currentTime = System.currentTimeMillis();
                ArrayList<String> datas = new ArrayList<>();
                for (int i=0; i<daysOfMonth; ++i) {
                    long time = calendar.getTimeInMillis();
                    // The first day whose midnight lies after now ends the walk. A month lying
                    // wholly in the future gives an empty key list.
                    if (time > currentTime) {
                        break;
                    }
                    String str = BHSQLiteOpenHelper.formatDateStr(time);
                    datas.add(str);
                    calendar.add(Calendar.DATE, 1);
                }

                ArrayList<byte[]> raws = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", datas);
                // A null answer from the store aborts the whole query with null, not with an
                // all-invalid list.
                if (raws == null) {
                    return null;
                }

                // One parser is reused across entries, and its fields are copied into the model
                // right after each parse, before the next one.
                BHTotalSportInfo info = new BHTotalSportInfo();
                ArrayList<SportShortModel> result = new ArrayList<>();
                for (byte[] bytes : raws) {
                    SportShortModel model = new SportShortModel(true);
                    // A day with no stored record still counts as valid, with zero steps, calories
                    // and distance. Only padded future days are marked invalid.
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
                int diff = daysOfMonth - result.size();
                // Continuing the example, if the store returns one entry per key there are 10
                // models, so 21 invalid ones are appended.
                for (int i=0; i<diff; ++i) {
                    result.add(new SportShortModel(false));
                }

                return result;
            }

            return null;
        }
    }
}
