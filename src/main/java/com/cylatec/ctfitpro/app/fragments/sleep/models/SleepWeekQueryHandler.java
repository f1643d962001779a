/*
 * Builds one SleepShortModel for each of the seven days starting at the Date2's start date. The
 * task collects the day keys for days whose start is not after now and fetches their SportSleep
 * records in one query. It copies the four minute totals of each record into a model, and later
 * days are appended as models constructed with false. The start time is not cleared, so each day's
 * comparison with now uses the start date's time of day.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHSleepInfo;
import com.cylatec.ctfitpro.app.fragments.chart.Date2;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 周睡眠数据查询处理器
 */
public class SleepWeekQueryHandler extends QueryHandlerBase<Date2> {

	public SleepWeekQueryHandler(Context context, QueryCallback callback) {
		super(context, callback);
	}

	@Override
	protected QueryTaskBase onCreateTask() {
		return new WeekQueryTask(mContext, mTaskCallback);
	}

	/**
	 * Asynchronous sleep data processing task
	 */
	private static class WeekQueryTask extends QueryTaskBase {

		WeekQueryTask(Context context, QueryTaskCallback callback) {
			super(context, callback);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doQuery(QueryParam params) {
			// A parameter that is not a Date2, or one with a missing start or end date, returns
			// null; the end date is only checked, and the span is always seven days from the
			// start.
			if (!(params.getParam() instanceof Date2)) {
				return null;
			}
			Date2 pairDate = (Date2) params.getParam();
			Date startDate = pairDate.getStartDate();
			Date endDate = pairDate.getEndDate();

			if (startDate == null || endDate == null) {
				return null;
			}

			ArrayList<String> dateStrs = new ArrayList<String>();
			Calendar dayCal = Calendar.getInstance();
			dayCal.setTime(startDate);
			long date = System.currentTimeMillis();

			int futureDays = 0;
			for (int i = 0; i < 7; ++i) {
				// Steps one calendar day at a time, so a clock change keeps one key per day.
				long millis = dayCal.getTimeInMillis();
				dayCal.add(Calendar.DAY_OF_MONTH, 1);
				// The calendar advances before the test, so a future day never stalls the walk;
				// e.g. with a Monday-midnight start and now on Wednesday afternoon, Monday to
				// Wednesday are queried and futureDays is 4.
				if (millis > date) {
					++futureDays;
				} else {
					dateStrs.add(BHSQLiteOpenHelper.formatDateStr(millis));
				}
			}

			ArrayList<byte[]> bytes = BHSQLiteOpenHelper.getInstance(
					getContext()).querySportInfo("SportSleep",
					dateStrs);
			// A null query result drops the whole week and returns null.
			if (bytes == null) {
				return null;
			}

			// Days without sleep data get an empty model
			ArrayList<SleepShortModel> models = new ArrayList<SleepShortModel>();
			BHSleepInfo sleepInfo;
			for (byte[] data : bytes) {
				// An empty byte array is treated like a missing record: it gives a model
				// constructed with true whose minutes are left as constructed.
				if (data == null || data.length == 0) {
					models.add(new SleepShortModel(true));
					continue;
				}

				// Each parse gets its own BHSleepInfo here, while the month task reuses a single
				// one.
				sleepInfo = new BHSleepInfo();
				sleepInfo.parseWithBytes(data, false);

				SleepShortModel model = new SleepShortModel(true);
				model.totalSleepMinutes = sleepInfo.totalSleepMinutes;
				model.totalDeepMinutes = sleepInfo.deepSleepMinutes;
				model.totalLightMinutes = sleepInfo.lightSleepMinutes;
				model.totalWakeMinutes = sleepInfo.wakeMinutes;
				models.add(model);
			}

			// Filling future days of the week
			for (int i = 0; i < futureDays; ++i) {
				SleepShortModel model = new SleepShortModel(false);
				models.add(model);
			}

			return models;
		}
	}
}
