/*
 * Loads one day's stored sport records (walk steps, total sport and exercise) for a given Date and
 * turns them into parsed objects. The handler only supplies the task. DayQueryTask.doQuery reads
 * the Date from the QueryParam and formats it as the store's day key. It then asks
 * BHSQLiteOpenHelper for all three raw blobs in one call and parses each into its own type. The
 * result keeps the request order, so callers read indexes 0, 1 and 2 by position.
 */
package com.cylatec.ctfitpro.app.fragments.steps.models;

import android.content.Context;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.ArrayList;
import java.util.Date;

public class SportDayQueryHandler extends QueryHandlerBase<Date> {

    public SportDayQueryHandler(Context context, QueryCallback callback) {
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
        protected Object doQuery(QueryParam params) {
            Object data = params.getParam();
            // Any parameter that is not a Date, including null, skips the query and yields null.
            if (data instanceof Date) {
                String date = BHSQLiteOpenHelper.formatDateStr((Date) data);
                String[] requests = new String[]{"SportWalk", "SportTotal", "SportExercise"};
                ArrayList<Object> datas = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfoWithKeys(requests, date);
                // A null answer, or any count other than exactly three, falls through to return
                // null, so callers never get a partial list.
                if (datas != null && datas.size() == 3) {

                    // An absent record becomes a null slot rather than being skipped, so the list
                    // is always three long and the indexes never shift.
                    ArrayList<Object> result = new ArrayList<>();
                    if (datas.get(0) != null) {
                        BHStepsInfo info = new BHStepsInfo();
                        info.parseWithBytes((byte[]) datas.get(0));
                        result.add(info);
                    } else {
                        result.add(null);
                    }

                    if (datas.get(1) != null) {
                        BHTotalSportInfo info = new BHTotalSportInfo();
                        info.parseWithBytes((byte[]) datas.get(1));
                        result.add(info);
                    } else {
                        result.add(null);
                    }

                    if (datas.get(2) != null) {
                        BHExerciseInfo info = new BHExerciseInfo();
                        // Unlike the other two records, the exercise record is parsed through
                        // parseWithData rather than parseWithBytes.
                        info.parseWithData((byte[]) datas.get(2));
                        result.add(info);
                        Logger.d(" #### \u8fdb\u51652222");
                    }else {
                        result.add(null);
                    }

                    return result;
                }

            }
            return null;
        }
    }

}
