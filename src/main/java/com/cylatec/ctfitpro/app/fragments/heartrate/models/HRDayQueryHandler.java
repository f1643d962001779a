/*
 * Loads one stored day of heart-rate data for a Date. The handler base gets its task from
 * onCreateTask. The task turns the date into the database's day key, reads that day's "SportHeart"
 * bytes and parses them into a BHHeartInfo. The object returned from doQuery is the query's
 * result. A parameter that is not a Date, or a day with no stored bytes, yields null.
 */
package com.cylatec.ctfitpro.app.fragments.heartrate.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.Date;

public class HRDayQueryHandler extends QueryHandlerBase<Date> {

    public HRDayQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            // A parameter that is not a Date, including null, skips the lookup and falls through
            // to the null result.
            if (param.getParam() instanceof Date) {
                final String date = BHSQLiteOpenHelper.formatDateStr(((Date) param.getParam()).getTime());
                Context context = getContext();
                byte[] result = BHSQLiteOpenHelper.getInstance(context).readSportInfo(date, "SportHeart");
                // A day with no stored record returns null rather than an empty BHHeartInfo, so
                // callers must handle null.
                if (result != null) {
                    BHHeartInfo info = new BHHeartInfo();
                    info.parseWithBytes(result);
                    return info;
                }
            }
            return null;
        }
    }

}
