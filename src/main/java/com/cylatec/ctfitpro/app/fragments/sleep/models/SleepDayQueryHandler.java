/*
 * Loads one day's sleep record and the heart-rate values that go with it. The handler only creates
 * a DayQueryTask. The task's doQuery reads the SportSleep record for the requested date, and the
 * SportHeart records for that date and the day before, and puts both results into a SleepDayModel.
 * Either field of the model can be null when its records are missing.
 */
package com.cylatec.ctfitpro.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.cylatec.ctfitpro.app.models.QueryCallback;
import com.cylatec.ctfitpro.app.models.QueryHandlerBase;
import com.cylatec.ctfitpro.app.models.QueryParam;
import com.cylatec.ctfitpro.app.models.QueryTaskBase;
import com.cylatec.ctfitpro.app.models.QueryTaskCallback;

import java.util.ArrayList;
import java.util.Date;

/**
 * 日睡眠数据查询处理器
 */
public class SleepDayQueryHandler extends QueryHandlerBase<Date> {

	public SleepDayQueryHandler(Context context, QueryCallback callback) {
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
			// A parameter that is not a Date, null included, returns a null result rather than an
			// empty model.
			if (!(params.getParam() instanceof Date)) {
				return null;
			}
			Date paramDate = (Date) params.getParam();
			SleepDayModel data = new SleepDayModel();
			data.sleepInfo = querySleepInfo(paramDate);
			data.heartRateValues = querySleepHeartRates(paramDate);
			return data;
		}

		BHSleepInfo querySleepInfo(Date date) {
			String dateStr = BHSQLiteOpenHelper.formatDateStr(date);
			byte[] bytes = BHSQLiteOpenHelper.getInstance(getContext())
					.readSportInfo(dateStr, "SportSleep");
			// If there is no stored record for the date, sleepInfo is null rather than an empty
			// BHSleepInfo.
			if (bytes == null) {
				return null;
			}

			BHSleepInfo info = new BHSleepInfo();
			info.parseWithBytes(bytes);
			return info;
		}

		int[] querySleepHeartRates(Date date) {
			// Get the heart rate data of the day before and of the day

			long dateMillis = date.getTime();

			String dateStr = BHSQLiteOpenHelper.formatDateStr(dateMillis);
			// The previous day comes from subtracting a fixed 24 hours in milliseconds; e.g. a
			// date on the 10th at 08:00 gives the key for the 9th.
			String dateStrBefore = BHSQLiteOpenHelper
					.formatDateStr(dateMillis - 24 * 60 * 60 * 1000);

			String[] dateStrs = new String[] { dateStrBefore, dateStr };
			ArrayList<byte[]> bytes = BHSQLiteOpenHelper.getInstance(
					getContext()).querySportInfo(dateStrs,
					"SportHeart");

			String nowDateStr = BHSQLiteOpenHelper.formatDateStr(System
					.currentTimeMillis());
			int hour = Integer.parseInt(BHSQLiteOpenHelper
					.formatDateHour(System.currentTimeMillis()));
			// This compares the formatted day keys, so it is true whenever the queried date falls
			// on today, whatever its time of day.
			boolean isSameDay = nowDateStr.equals(dateStr);

			// Both days must have heart data; if either record is missing, the whole result is
			// null rather than a partial array.
			if ((bytes != null) && (bytes.get(0) != null)
					&& (bytes.get(1) != null)) {
				BHHeartInfo infoBefore = new BHHeartInfo();
				infoBefore.parseWithBytes(bytes.get(0));
				int[] valuesBefore = infoBefore.getStaticHearts(40 / 2, 24);

				BHHeartInfo info = new BHHeartInfo();
				info.parseWithBytes(bytes.get(1));
				int[] values;

				// For the queried day the second argument is 12, except when that day is today and
				// the current hour is below 12, where it is that hour; e.g. at 09:30 today it is
				// 9.
				if (isSameDay) {
					if (hour >= 12) {
						values = info.getStaticHearts(0, 12);
					} else {
						values = info.getStaticHearts(0, hour);
					}
				} else {
					values = info.getStaticHearts(0, 12);
				}

				// The previous day's values come first in the returned array, followed by the
				// queried day's.
				return merge(valuesBefore, values);
			} else {
				return null;
			}
		}

		/**
		 * Copies a1 and then a2 into a new array of their combined length; neither input may be
		 * null.
		 */
		private int[] merge(int[] a1, int[] a2) {
			int[] res = new int[a1.length + a2.length];
			System.arraycopy(a1, 0, res, 0, a1.length);
			System.arraycopy(a2, 0, res, a1.length, a2.length);
			return res;
		}
	}
}
