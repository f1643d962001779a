/*
 * Builds twelve SleepShortModel entries for the year of the requested date, one per month in
 * calendar order. Months up to a cutoff are filled by queryEachMonthData. That method walks the
 * month's days, queries SportSleep for those not after now, and adds up the four minute totals
 * along with the month's length and its count of elapsed days. Later months get a model
 * constructed with false.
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
 * Year sleep data query processor
 */
public class SleepYearQueryHandler extends QueryHandlerBase<Date> {

	public SleepYearQueryHandler(Context context, QueryCallback callback) {
		super(context, callback);
	}

	@Override
	protected QueryTaskBase onCreateTask() {
		return new YearQueryTask(mContext, mTaskCallback);
	}

	/**
	 * Asynchronous sleep data processing task
	 */
	private static class YearQueryTask extends QueryTaskBase {

		YearQueryTask(Context context, QueryTaskCallback callback) {
			super(context, callback);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doQuery(QueryParam params) {
			if (!(params.getParam() instanceof Date)) {
				return null;
			}
			Date paramDate = (Date) params.getParam();
			// Calendar.MONTH is zero-based, so currentMonth runs from 0 to 11 like the loop index;
			// it comes from today, and a past year queries all twelve months.
			int currentMonth = CalendarUtils.getDateField(new Date(), Calendar.MONTH);
			if (CalendarUtils.getDateField(paramDate, Calendar.YEAR) < CalendarUtils.getDateField(new Date(), Calendar.YEAR)) {
				currentMonth = Calendar.DECEMBER;
			}

			// The calendar starts at January 1 of the requested year and moves forward a month
			// only for queried months; its time of day is left as it is because queryEachMonthData
			// clears it.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(paramDate);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			
			ArrayList<SleepShortModel> monthModels = new ArrayList<SleepShortModel>();
			for (int i = 0; i < 12; i++) {
				// E.g. for the current year in May (month 4), indices 0 to 4 are queried and 5 to
				// 11 get false models; a later year uses the same cutoff, and its queried months
				// have no elapsed days.
				if (i > currentMonth) {
					monthModels.add(new SleepShortModel(false));
				} else {
					SleepShortModel monthData = queryEachMonthData(calendar.getTime());
					monthModels.add(monthData);
					calendar.add(Calendar.MONTH, 1);
				}
			}
			
			return monthModels;
		}
		
		/**
		 * Always returns a model constructed with true, even when no day has passed or no record
		 * exists.
		 */
		private SleepShortModel queryEachMonthData(Date month) {
			int monthDays = CalendarUtils.getDaysOfMonth(month);
			long currentDateMillis = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(month);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			CalendarUtils.clearTimeField(calendar);

			ArrayList<String> dateStrs = new ArrayList<>();
			int passDays = 0;
			// passDays counts the days whose midnight is not after now, today included; e.g. on
			// the 12th of a 31-day month it is 12 and totalDays is 31. After the first future day
			// the calendar stops moving, so no later day is counted.
			for (int i = 0; i < monthDays; ++i) {
				long millis = calendar.getTimeInMillis();
				if (millis <= currentDateMillis) {
					++passDays;
					dateStrs.add(BHSQLiteOpenHelper.formatDateStr(millis));
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				} 
			}

			SleepShortModel monthData = new SleepShortModel(true);
			monthData.totalDays = monthDays;
			monthData.passedDays = passDays;
			
			ArrayList<byte[]> bytes = BHSQLiteOpenHelper.getInstance(
					getContext()).querySportInfo("SportSleep",
					dateStrs);
			// A null query result still returns the model with its day counts, with the minute
			// totals left as constructed.
			if (bytes == null) {
				return monthData;
			}
			
			BHSleepInfo sleepInfo = new BHSleepInfo();
			// Days without a record are skipped, so each total is a plain sum over the days that
			// have records, with no averaging.
			for (byte[] data : bytes) {
				if (data == null) {
					continue;
				}

				sleepInfo.parseWithBytes(data, false);
				monthData.totalSleepMinutes += sleepInfo.totalSleepMinutes;
				monthData.totalDeepMinutes += sleepInfo.deepSleepMinutes;
				monthData.totalLightMinutes += sleepInfo.lightSleepMinutes;
				monthData.totalWakeMinutes += sleepInfo.wakeMinutes;
			}
			
			return monthData;
		}
	}
}
