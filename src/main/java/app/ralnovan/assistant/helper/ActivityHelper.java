package app.ralnovan.assistant.helper;

import android.os.SystemClock;

public class ActivityHelper {
    private static final long TWICE_PRESS_INTERVAL = 2000;
    private long mLastPressTime;

    /**
     * @return true when this is the second press within two seconds of the previous one.
     */
    public boolean onTwicePressedToFinish() {
        long now = SystemClock.elapsedRealtime();
        boolean twice = mLastPressTime != 0 && now - mLastPressTime < TWICE_PRESS_INTERVAL;
        mLastPressTime = twice ? 0 : now;
        return twice;
    }
}
