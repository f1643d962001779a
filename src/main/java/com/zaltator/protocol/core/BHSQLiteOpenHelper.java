package com.zaltator.protocol.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltator.protocol.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Per-day store of the watch's sport data: one row per date string ("yyyy-MM-dd") with the raw
 * reply of each section and a flag byte. A section read from the flash history sets its bit
 * (bit n = BHCommands.EXT_CMD_SPORTINFO_* n); 0x1F means the day's history is complete.
 */
public class BHSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bh_sport_info.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "sport_info";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_FLAG = "flag";
    /**
     * Section names double as column names; the index is the section's flag bit.
     */
    private static final String[] SECTIONS = {"SportTotal", "SportWalk", "SportHeart", "SportSleep", "SportExercise"};

    private static BHSQLiteOpenHelper ourInstance;

    public static synchronized BHSQLiteOpenHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new BHSQLiteOpenHelper(context.getApplicationContext());
        }
        return ourInstance;
    }

    private BHSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + COLUMN_DATE + " TEXT PRIMARY KEY");
        for (String section : SECTIONS) {
            sql.append(", ").append(section).append(" BLOB");
        }
        sql.append(", " + COLUMN_FLAG + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public static String formatDateStr(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatDateStr(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDateStr(Date date) {
        return formatDateStr(date.getTime());
    }

    public static String formatDateStr(int year, int month, int day) {
        return StringUtils.format("%04d-%02d-%02d", year, month, day);
    }

    /**
     * The hour of day, "00" to "23".
     */
    public static String formatDateHour(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return StringUtils.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
    }

    public static boolean hasTotalData(byte flag) {
        return hasBit(flag, BHCommands.EXT_CMD_SPORTINFO_TOTAL);
    }

    public static boolean hasWalkData(byte flag) {
        return hasBit(flag, BHCommands.EXT_CMD_SPORTINFO_WALK);
    }

    public static boolean hasHeartData(byte flag) {
        return hasBit(flag, BHCommands.EXT_CMD_SPORTINFO_HEART);
    }

    public static boolean hasSleepData(byte flag) {
        return hasBit(flag, BHCommands.EXT_CMD_SPORTINFO_SLEEP);
    }

    public static boolean hasExerciseData(byte flag) {
        return hasBit(flag, BHCommands.EXT_CMD_SPORTINFO_EXERCISE);
    }

    private static boolean hasBit(byte flag, int bit) {
        return (flag & (1 << bit)) != 0;
    }

    private static int sectionIndex(String section) {
        return Arrays.asList(SECTIONS).indexOf(section);
    }

    /**
     * Null when the day or the section has no data (or the section name is unknown).
     */
    public synchronized byte[] readSportInfo(String date, String section) {
        if (sectionIndex(section) < 0) return null;
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{section},
                COLUMN_DATE + " = ?", new String[]{date}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    /**
     * One element per date, in the same order; null where a day has no data.
     */
    public synchronized ArrayList<byte[]> querySportInfo(String section, ArrayList<String> dates) {
        if (dates == null) return null;
        ArrayList<byte[]> result = new ArrayList<>();
        for (String date : dates) {
            result.add(readSportInfo(date, section));
        }
        return result;
    }

    public ArrayList<byte[]> querySportInfo(String[] dates, String section) {
        return dates == null ? null : querySportInfo(section, new ArrayList<>(Arrays.asList(dates)));
    }

    /**
     * One element per section of the given day, in the order asked; null where missing.
     */
    public synchronized ArrayList<Object> querySportInfoWithKeys(String[] sections, String date) {
        ArrayList<Object> result = new ArrayList<>();
        for (String section : sections) {
            result.add(readSportInfo(date, section));
        }
        return result;
    }

    /**
     * Today's data changes all day, so storing it leaves the history flag as it is.
     */
    public synchronized void insertTodaySportInfo(String section, String date, byte[] data) {
        saveSportInfo(section, date, data, queryRecordFlag(date));
    }

    public synchronized void insertOldSportInfo(String section, String date, byte[] data) {
        int index = sectionIndex(section);
        if (index < 0) return;
        saveSportInfo(section, date, data, (byte) (queryRecordFlag(date) | (1 << index)));
    }

    private void saveSportInfo(String section, String date, byte[] data, byte flag) {
        if (sectionIndex(section) < 0 || date == null) return;
        ContentValues values = new ContentValues();
        values.put(section, data);
        values.put(COLUMN_FLAG, flag);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, COLUMN_DATE + " = ?", new String[]{date}) == 0) {
            values.put(COLUMN_DATE, date);
            db.insert(TABLE, null, values);
        }
    }

    public synchronized byte queryRecordFlag(String date) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_FLAG},
                COLUMN_DATE + " = ?", new String[]{date}, null, null, null)) {
            return cursor.moveToFirst() ? (byte) cursor.getInt(0) : 0;
        }
    }

    /**
     * Removes every stored day.
     */
    public synchronized void deleteTable() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
