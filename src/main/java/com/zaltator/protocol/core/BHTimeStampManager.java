package com.zaltator.protocol.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltator.protocol.BHUserPreference;

/**
 * Remembers when the watch's flash history was last read completely. The history is read again
 * once an hour has passed, the day has changed, or the stamp was reset.
 */
public class BHTimeStampManager {
    private static final String KEY_SYNC_OLD_TIME = "BHTimeStampManager:SYNC_OLD_TIME";
    private static final long READ_OLD_INTERVAL = 60 * 60 * 1000L;

    private final SharedPreferences mPreference;

    public BHTimeStampManager(Context context) {
        mPreference = BHUserPreference.getDefaultPreference(context);
    }

    /**
     * Forgets today's completed sync, so the next connection reads the history again.
     */
    public void resetSyncTodayTime() {
        mPreference.edit().remove(KEY_SYNC_OLD_TIME).apply();
    }

    public boolean isNeedReadOldSport() {
        long last = mPreference.getLong(KEY_SYNC_OLD_TIME, 0L);
        long now = System.currentTimeMillis();
        return last <= 0 || now < last || now - last >= READ_OLD_INTERVAL
                || !BHSQLiteOpenHelper.formatDateStr(last).equals(BHSQLiteOpenHelper.formatDateStr(now));
    }

    public void updateSyncOldTime() {
        mPreference.edit().putLong(KEY_SYNC_OLD_TIME, System.currentTimeMillis()).apply();
    }
}
