/*
 * Runs day queries for the blood-oxygen screen through the shared query framework. onCreateTask
 * supplies a DayQueryTask, whose doQuery receives the query parameter; the result goes back
 * through the task callback to the QueryCallback given to the constructor.
 */
package com.cylatec.ctfitpro.app.fragments.bloodoxygen.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.Date;

public class BODayQueryHandler extends QueryHandlerBase<Date> {
    public BODayQueryHandler(Context context, QueryCallback queryHandler) {
        super(context, queryHandler);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {

        public DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            // A parameter that is not a Date, including null, yields a null result.
            if (!(param.getParam() instanceof Date)) return null;
            Date date = (Date) param.getParam();
            BHSQLiteOpenHelper.formatDateStr(date.getTime());

            return "abc";
        }
    }
}
