/*
 * Builds one SleepShortModel for each day of the month that contains the requested date. The task
 * walks the month from its first day, with the time cleared, and collects the day keys for days
 * whose start is not after now. It fetches their SportSleep records in one query and copies the
 * four minute totals of each into a model. Days after now are appended as models constructed with
 * false, so the list ends with the month's future days.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHSleepInfo;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Month sleep data query processor
 */
public class SleepMonthQueryHandler extends QueryHandlerBase<Date> {

	public SleepMonthQueryHandler(Context context, QueryCallback callback) {
		super(context, callback);
	}

	@Override
	protected QueryTaskBase onCreateTask() {
		return new MonthQueryTask(mContext, mTaskCallback);
	}

	/**
	 * Asynchronous sleep data processing task
	 */
	private static class MonthQueryTask extends QueryTaskBase {

		MonthQueryTask(Context context, QueryTaskCallback callback) {
			super(context, callback);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doQuery(QueryParam params) {
			// A parameter that is not a Date, null included, returns null.
			if (!(params.getParam() instanceof Date)) {
				return null;
			}
			Date paramDate = (Date) params.getParam();
			int monthDays = CalendarUtils.getDaysOfMonth(paramDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(paramDate);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			CalendarUtils.clearTimeField(calendar);
			long date = System.currentTimeMillis();

			ArrayList<String> dateStrs = new ArrayList<String>();
			int futureDays = 0;
			// Once a day's start is after now the calendar stops advancing, so every remaining
			// iteration also counts as future; e.g. in a 30-day month with today the 12th, days 1
			// to 12 are collected and futureDays ends at 18.
			for (int i = 0; i < monthDays; ++i) {
				long millis = calendar.getTimeInMillis();
				if (millis > date) {
					++futureDays;
				} else {
					dateStrs.add(BHSQLiteOpenHelper.formatDateStr(millis));
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

			ArrayList<byte[]> bytes = BHSQLiteOpenHelper.getInstance(
					getContext()).querySportInfo("SportSleep",
					dateStrs);
			// A null query result drops the whole month and returns null.
			if (bytes == null) {
				return null;
			}

			// Days without sleep data get an empty model
			ArrayList<SleepShortModel> models = new ArrayList<SleepShortModel>();
			// One BHSleepInfo is reused for every day; its fields are read right after each parse,
			// before the next one.
			BHSleepInfo sleepInfo = new BHSleepInfo();
			for (byte[] data : bytes) {
				SleepShortModel model = new SleepShortModel(true);
				// A missing record still adds a model constructed with true, which keeps past days
				// apart from future ones, with its minute fields left as constructed.
				if (data == null) {
					models.add(model);
					continue;
				}

				sleepInfo.parseWithBytes(data, false);
				model.totalSleepMinutes = sleepInfo.totalSleepMinutes;
				model.totalDeepMinutes = sleepInfo.deepSleepMinutes;
				model.totalLightMinutes = sleepInfo.lightSleepMinutes;
				model.totalWakeMinutes = sleepInfo.wakeMinutes;
				models.add(model);
			}

			// Filling future days of the month
			for (int i = 0; i < futureDays; ++i) {
				SleepShortModel model = new SleepShortModel(false);
				models.add(model);
			}

			return models;
		}
	}
}
