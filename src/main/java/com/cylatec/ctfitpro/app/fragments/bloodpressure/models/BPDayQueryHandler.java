/*
 * Supplies the query base with a per-day task that takes a Date as its parameter. The handler
 * builds a DayQueryTask bound to its context and task callback. The task formats the date's
 * millisecond time and returns a fixed string as its result.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.Date;

public class BPDayQueryHandler extends QueryHandlerBase<Date> {

    public BPDayQueryHandler(Context mContext, QueryCallback callback) {
        super(mContext, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext,mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase{

        public DayQueryTask(Context mContext, QueryTaskCallback mTaskCallback) {
            super(mContext, mTaskCallback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            // A null or non-Date parameter fails the instanceof check, so the task returns a null
            // result instead of throwing on the cast.
            if (!(param.getParam() instanceof Date)){
                return null;
            }
            Date date = (Date) param.getParam();
            BHSQLiteOpenHelper.formatDateStr(date.getTime());
            return "123";
        }
    }
}
