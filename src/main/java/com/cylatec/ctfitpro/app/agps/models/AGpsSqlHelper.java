/*
 * Stores recorded tracks in a single SQLite table, one row per AgpsTrack. Each per-track update,
 * load and delete selects rows by matching startTime with LIKE. Every public method holds the
 * helper's monitor, opens the database, does its work (inside a transaction where one is begun)
 * and closes the database before returning, so callers never open or close it themselves. The
 * date-filtered list returns summary columns only. Track points and heart rates, kept as JSON
 * text, are loaded afterwards onto an existing AgpsTrack by its startTime. A schema upgrade
 * rebuilds the table with one extra column.
 */
package com.cylatec.ctfitpro.app.agps.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zaltator.protocol.Logger;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

import java.util.ArrayList;

public class AGpsSqlHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "CTFitProAGps.db";
	/**
	 * Any value above the installed version makes SQLiteOpenHelper call onUpgrade, which appends
	 * the series column.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "AGpsTrack";

	private static final String KEY_ID = "id";
	private static final String KEY_DATE = "date";
	private static final String KEY_START_TIME = "startTime";
	private static final String KEY_END_TIME = "endTime";
	private static final String KEY_SPORT_TYPE = "sportType";
	private static final String KEY_DISTANCE = "distance";
	public static final String KEY_NAME = "name";
	private static final String KEY_DESC = "description";
	private static final String KEY_SOURCE = "source";
	private static final String KEY_TRACK_POINTS = "trackPoints";
	private static final String KEY_STEPS = "steps";
	private static final String KEY_CALORIES = "calories";
	private static final String KEY_MAX_SF = "maxSF";
	private static final String KEY_AVG_SF = "avgSF";
	private static final String KEY_MAX_HR = "maxHR";
	private static final String KEY_AVG_HR = "avgHR";
	private static final String KEY_HEART_RATES = "heartRates";

	/**
	 * Holds only the column list; createTable prefixes it with the CREATE TABLE clause and table
	 * name. Because id is an INTEGER PRIMARY KEY, SQLite assigns it whenever an insert leaves it
	 * out, as newContentValues does.
	 */
	private static final String CREATE_TABLE_SPORT_DB = " (" +
			KEY_ID + " INTEGER PRIMARY KEY," +
			KEY_DATE + " TEXT," +
			KEY_START_TIME + " INTEGER," +
			KEY_END_TIME + " INTEGER," +
			KEY_SPORT_TYPE + " INTEGER," +
			KEY_DISTANCE + " DOUBLE," +
			KEY_NAME + " TEXT," +
			KEY_DESC + " TEXT," +
			KEY_SOURCE + " TEXT," +
			KEY_TRACK_POINTS + " TEXT," +
			KEY_STEPS + " INTEGER," +
			KEY_CALORIES + " INTEGER," +
			KEY_MAX_SF + " INTEGER," +
			KEY_AVG_SF + " INTEGER," +
			KEY_MAX_HR + " INTEGER," +
			KEY_AVG_HR + " INTEGER," +
			KEY_HEART_RATES + " TEXT)";

	private AGpsSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public AGpsSqlHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//新加一个series字段
		String[] newColumns = {"series"};
		// oldVersion and newVersion are not consulted, so every upgrade call rebuilds the table
		// with series appended.
		addColumn(db, newColumns, TABLE_NAME);
	}

	/**
	 * 创建表
	 */
	private void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS turns a repeat call into a no-op when the table already exists.
		db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + CREATE_TABLE_SPORT_DB);
	}

	/**
	 * 添加列表
	 *
	 * @param db         数据库
	 * @param newColumns 要添加的列
	 * @param tableName  要修改的表
	 */
	private void addColumn(SQLiteDatabase db, String[] newColumns, String tableName) {
		// Returns without doing anything for a null database, an empty or null column array, or a
		// blank table name.
		if (db == null || newColumns == null || newColumns.length < 1 || TextUtils.isEmpty(tableName)) return;

		// This query serves only to read the table's current column names; none of its rows are
		// read.
		Cursor cursor = db.rawQuery("select * from " + tableName, null);
		if (cursor == null) return;
		String[] oldColumns = cursor.getColumnNames();
		String tempTableName = "_temp_" + tableName;
		// The live table is renamed so the rebuilt one can take its name. Its rows are copied back
		// from the temp table below, and then the temp table is dropped.
		db.execSQL("alter table " + tableName + " rename to " + tempTableName);

		StringBuffer sqlBuffer;
		if (oldColumns.length < 1) return;
		//创建原来的表,id写成自增长
		sqlBuffer = new StringBuffer();
		sqlBuffer.append("create table if not exists " + tableName + "(");
		for (int index = 0; index < oldColumns.length; index++) {
			// The column at index 0 becomes an autoincrement primary key, and all other columns
			// are declared without a type. For example, old columns id, date, …, heartRates plus
			// the new column series give "create table if not exists AGpsTrack(id integer primary
			// key autoincrement,date,…,heartRates,series)".
			if (index == 0) sqlBuffer.append(oldColumns[index] + " integer primary key autoincrement,");
			else sqlBuffer.append(oldColumns[index] + ",");
		}
		for (int index = 0; index < newColumns.length; index++) {
			// The last new column closes the parenthesis; the old-column loop always ends with a
			// trailing comma that leads into it.
			if (index == newColumns.length - 1) sqlBuffer.append(newColumns[index] + ")");
			else sqlBuffer.append(newColumns[index] + ",");
		}
		db.execSQL(sqlBuffer.toString());

		//导入数据
		sqlBuffer = new StringBuffer();
		// select * returns the old columns in their stored order, and one ' ' literal per new
		// column fills the appended columns, so values line up by position. For {"series"} the
		// statement is "insert into AGpsTrack select *,' ' from _temp_AGpsTrack".
		sqlBuffer.append("insert into " + tableName + " select *,");
		for (int index = 0; index < newColumns.length; index++) {
			if (index == newColumns.length - 1) sqlBuffer.append("' ' from " + tempTableName);
			else sqlBuffer.append("' ',");
		}
		db.execSQL(sqlBuffer.toString());

		//删除临时表
		db.execSQL("drop table " + tempTableName);
		cursor.close();
	}

	/**
	 * 插入记录
	 *
	 * @param assp assp
	 */
	public void insertAGpsTrack(AgpsTrack assp) {
		// Synchronizing on the helper keeps one method at a time using the database, because each
		// method closes it at the end.
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and
				// that row id is only logged here.
				long rowId = db.insert(TABLE_NAME, null, newContentValues(assp));
				Logger.d("已插入新的Track记录: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", assp.startTime) + "  row = " + rowId);
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// endTransaction commits only when setTransactionSuccessful was reached. After an
				// IllegalStateException, it rolls back.
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 更新记录的名称
	 * @param assp assp
	 * @param columnName columnName
	 */
	public void updateAGpsTrackName(AgpsTrack assp, String columnName) {
		// columnName selects which column receives assp.name. A null or empty column name skips
		// the update entirely.
		if (TextUtils.isEmpty(columnName)) return;
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(columnName, assp.name);
				// Updates every row whose startTime text matches, so assp.startTime must equal the
				// value that was stored at insert.
				db.update(TABLE_NAME, values, whereStartTimeLike(assp.startTime), null);
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Overwrites only the step, calorie, stride-frequency and heart-rate figures plus the
	 * heart-rate JSON. Date, name, distance and track points keep their stored values.
	 */
	public void updateAGpsTrackExercise(AgpsTrack assp) {
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(KEY_STEPS, assp.steps);
				values.put(KEY_CALORIES, assp.calories);
				values.put(KEY_MAX_SF, assp.sfMax);
				values.put(KEY_AVG_SF, assp.sfAvg);
				values.put(KEY_MAX_HR, assp.heartRateMax);
				values.put(KEY_AVG_HR, assp.heartRateAvg);
				values.put(KEY_HEART_RATES, assp.heartRatesToJson());
				db.update(TABLE_NAME, values, whereStartTimeLike(assp.startTime), null);
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 快速列表查询的列,不含坐标和心率
	 */
	private static String[] sFastListColumns = {KEY_DATE, KEY_START_TIME, KEY_END_TIME,
			KEY_SPORT_TYPE, KEY_DISTANCE, KEY_NAME, KEY_DESC, KEY_SOURCE, KEY_STEPS,
			KEY_CALORIES, KEY_AVG_SF, KEY_MAX_SF, KEY_AVG_HR, KEY_MAX_HR};

	/**
	 * 按日期查询记录属性,不含坐标和心率
	 */
	public ArrayList<AgpsTrack> listAllAGpsTrack(long selectYear) {
		// Returns null rather than an empty list when no row matches or when an
		// IllegalStateException is thrown.
		synchronized (this) {
			SQLiteDatabase db = this.getReadableDatabase();
			ArrayList<AgpsTrack> assps = null;
			try {
				db.beginTransaction();
				// No wildcard is added, so a row's date text must match the whole string that
				// CalendarUtils.getDateTime returns for selectYear.
				String selection = KEY_DATE + " like '" + CalendarUtils.getDateTime(selectYear) + "'";
				// Rows come back newest first by startTime. The projection omits both JSON
				// columns, which is why parseCursor is called with isFast true.
				Cursor cursor = db.query(TABLE_NAME, sFastListColumns, selection, null, null, null, KEY_START_TIME + " DESC", null);
				if (cursor.moveToFirst()) {
					assps = new ArrayList<>();
					do {
						AgpsTrack aTrack = parseCursor(cursor, true);
						assps.add(aTrack);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
			return assps;
		}
	}

	/**
	 * 根据startTime查询坐标记录
	 */
	public void queryTrackPoints(AgpsTrack assp) {
		synchronized (this) {
			SQLiteDatabase db = this.getReadableDatabase();
			try {
				db.beginTransaction();
				// Only the first matching row is used, and assp is filled in place. When nothing
				// matches, assp is left unchanged.
				Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_TRACK_POINTS}, whereStartTimeLike(assp.startTime), null, null, null, null, null);
				if (cursor.moveToFirst()) {
					String trackPoints = cursor.getString(cursor.getColumnIndex(KEY_TRACK_POINTS));
					assp.jsonToTrackPoints(trackPoints);
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 根据startTime查询心率记录
	 */
	public void queryHeartRates(AgpsTrack assp) {
		synchronized (this) {
			SQLiteDatabase db = this.getReadableDatabase();
			try {
				db.beginTransaction();
				// Works like queryTrackPoints but reads the heart-rate JSON instead, leaving assp
				// unchanged when nothing matches.
				Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_HEART_RATES}, whereStartTimeLike(assp.startTime), null, null, null, null, null);
				if (cursor.moveToFirst()) {
					String heartRates = cursor.getString(cursor.getColumnIndex(KEY_HEART_RATES));
					assp.jsonToHeartRates(heartRates);
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 根据startTime同时查询坐标和心率记录
	 *
	 * @param assp 要查询的记录
	 */
	public void queryPointsAndHrs(AgpsTrack assp) {
		synchronized (this) {
			SQLiteDatabase db = this.getReadableDatabase();
			try {
				// One query loads both JSON columns from the first match. Unlike the single-column
				// loaders, this path begins no transaction.
				Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_TRACK_POINTS, KEY_HEART_RATES}, whereStartTimeLike(assp.startTime), null, null, null, null, null);
				if (cursor.moveToFirst()) {
					String trackPoints = cursor.getString(cursor.getColumnIndex(KEY_TRACK_POINTS));
					assp.jsonToTrackPoints(trackPoints);

					String heartRates = cursor.getString(cursor.getColumnIndex(KEY_HEART_RATES));
					assp.jsonToHeartRates(heartRates);
				}
				cursor.close();
			} finally {
				db.close();
			}
		}
	}

	public boolean delete(AgpsTrack assp) {
		synchronized (this) {
			boolean result = false;
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				int value = db.delete(TABLE_NAME, whereStartTimeLike(assp.startTime), null);
				// Returns true when at least one row was removed; rows that share the same
				// startTime are all deleted together.
				if (value > 0) result = true;
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
			return result;
		}
	}

	/**
	 * 清空表
	 */
	public void clearTable() {
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				// Removes all rows but keeps the table and its schema. Any exception is printed
				// and swallowed, and the database is still closed.
				db.execSQL("delete from " + TABLE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Maps every column except id, which SQLite assigns. Points and heart rates are turned into
	 * JSON text by AgpsTrack itself.
	 */
	private ContentValues newContentValues(AgpsTrack track) {
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, track.date);
		values.put(KEY_START_TIME, track.startTime);
		values.put(KEY_END_TIME, track.endTime);
		values.put(KEY_SPORT_TYPE, track.sportType);
		values.put(KEY_DISTANCE, track.distance);
		values.put(KEY_NAME, track.name);
		values.put(KEY_DESC, track.desc);
		values.put(KEY_SOURCE, track.source);
		values.put(KEY_TRACK_POINTS, track.trackPointsToJson());
		values.put(KEY_STEPS, track.steps);
		values.put(KEY_CALORIES, track.calories);
		values.put(KEY_MAX_SF, track.sfMax);
		values.put(KEY_AVG_SF, track.sfAvg);
		values.put(KEY_MAX_HR, track.heartRateMax);
		values.put(KEY_AVG_HR, track.heartRateAvg);
		values.put(KEY_HEART_RATES, track.heartRatesToJson());
		return values;
	}

	/**
	 * 解析cursor
	 *
	 * @param isFast 是否要快速加载
	 */
	private AgpsTrack parseCursor(Cursor cursor, boolean isFast) {
		// Each field is read by column name, so the method works with any projection that includes
		// the columns it asks for.
		AgpsTrack assp = new AgpsTrack(0);
		assp.date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
		assp.startTime = cursor.getLong(cursor.getColumnIndex(KEY_START_TIME));
		assp.endTime = cursor.getLong(cursor.getColumnIndex(KEY_END_TIME));
		assp.sportType = cursor.getInt(cursor.getColumnIndex(KEY_SPORT_TYPE));
		assp.distance = cursor.getDouble(cursor.getColumnIndex(KEY_DISTANCE));
		assp.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		assp.desc = cursor.getString(cursor.getColumnIndex(KEY_DESC));
		assp.source = cursor.getString(cursor.getColumnIndex(KEY_SOURCE));
		// isFast true must go with projections such as sFastListColumns that lack the JSON
		// columns; asking for them there would make getColumnIndex return -1.
		if (!isFast) {
			String trackPoints = cursor.getString(cursor.getColumnIndex(KEY_TRACK_POINTS));
			assp.jsonToTrackPoints(trackPoints);
			String heartRates = cursor.getString(cursor.getColumnIndex(KEY_HEART_RATES));
			assp.jsonToHeartRates(heartRates);
		}
		assp.steps = cursor.getInt(cursor.getColumnIndex(KEY_STEPS));
		assp.calories = cursor.getInt(cursor.getColumnIndex(KEY_CALORIES));
		assp.sfAvg = cursor.getInt(cursor.getColumnIndex(KEY_AVG_SF));
		assp.sfMax = cursor.getInt(cursor.getColumnIndex(KEY_MAX_SF));
		assp.heartRateAvg = cursor.getInt(cursor.getColumnIndex(KEY_AVG_HR));
		assp.heartRateMax = cursor.getInt(cursor.getColumnIndex(KEY_MAX_HR));
		return assp;
	}

	/**
	 * 按startTime匹配的查询条件
	 *
	 * @param startTime 检索的startTime
	 */
	private String whereStartTimeLike(long startTime) {
		// For startTime 1234 this returns "startTime like '1234'". Without wildcards, it matches
		// the number's exact text.
		return KEY_START_TIME + " like '" + startTime + "'";
	}

}
