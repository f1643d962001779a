/*
 * Runs the connect-and-sync flow twice against a FakeWatch and checks what reaches the app's
 * stores. The first test seeds today and two past days. It observes the today-total and heart-rate
 * keys on the BHDataManager singleton, then reads each stored day back through BHSQLiteOpenHelper
 * and the data classes' parsers. The second test seeds one spot measurement per type and requests
 * each history. It checks the newest LitePal rows, then adds one newer heart reading and confirms
 * only that one is appended. tearDown uses the shared host field to stop the watch, release the
 * binder and clear the singleton's stored device.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.MeasureBloodInfo;
import com.zaltator.protocol.data.MeasureHRInfo;
import com.zaltator.protocol.data.MeasureSPOInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sync after connecting: time written, today's totals and heart rate read, and the watch's
 * flash history stored per day; then the spot-measurement history the measurement screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstSyncTest {
    /**
     * Each test must assign this before anything else, because tearDown dereferences it
     * unconditionally.
     */
    private AppHost host;

    @After
    public void tearDown() {
        // The fake watch is stopped and the app gets a short idle before the binder's
        // main-activity teardown runs.
        host.watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }

    @Test
    public void historyDaysAndTodayReachTheStoreAndTheScreens() {
        host = new AppHost("C0:11:22:33:44:61", "Z37_4461", true);
        FakeWatch watch = host.watch;
        // Slot 0 is dated now, so its values arrive through the today observers rather than only
        // through the per-day store.
        FakeWatch.Day today = new FakeWatch.Day();
        today.steps = 2345;
        today.heart = 81;
        watch.setDay(0, daysAgo(0, 0), today);
        FakeWatch.Day past = new FakeWatch.Day();
        past.steps = 8765;
        past.heart = 64;
        past.sleepStartHour = 23;
        past.sleepEndHour = 6;
        past.deepMinutes = 120;
        past.lightMinutes = 300;
        // The exercise runs from 600 to 640 inclusive, so the stored workout carries 640 - 600 + 1
        // = 41 heart samples, each 150.
        past.exerciseMode = 2;
        past.exerciseStart = 600;
        past.exerciseEnd = 640;
        past.exerciseSteps = 3000;
        past.exerciseHeart = 150;
        // Two consecutive old days get identical content, so both date keys should end with the
        // same record flag. The wait watches the later one, and the first is asserted afterwards.
        Calendar first = daysAgo(41, 0);
        Calendar second = daysAgo(40, 0);
        watch.setDay(1, first, past);
        watch.setDay(2, second, past);

        // A concurrent map, so observer callbacks can write while the test thread polls its size.
        Map<String, Object> fired = new ConcurrentHashMap<>();
        JKVObserver observer = new BaseJKVOObserver() {
            @Override
            public void observeValue(Object newValue, String keyPath, String changeKind) {
                // Later values replace earlier ones per key, so the size counts distinct keys and
                // reaches 2 once both have fired at least once.
                fired.put(keyPath, newValue);
            }
        };
        BHDataManager dataManager = BHDataManager.getInstance();
        // Registered before the connect so the first sync's updates are not missed.
        dataManager.addObserverForKey(observer, BHDataManager.VAR_TODAY_TOTAL);
        dataManager.addObserverForKey(observer, BHDataManager.VAR_TODAY_HEART_RATE);
        host.startAsNewUser();
        host.connectWatch();

        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(host.app);
        String firstKey = BHSQLiteOpenHelper.formatDateStr(first.getTimeInMillis());
        String secondKey = BHSQLiteOpenHelper.formatDateStr(second.getTimeInMillis());
        // Needs both today keys seen and the second day's flag at 0x1F. waitLong allows up to
        // three waitFor rounds for the long sync.
        waitLong(() -> fired.size() == 2 && db.queryRecordFlag(secondKey) == 0x1F);
        assertEquals(0x1F, db.queryRecordFlag(firstKey));
        // The data manager is a singleton shared with later tests, so the observer is detached
        // before the assertions can fail.
        dataManager.removeObserver(observer, BHDataManager.VAR_TODAY_TOTAL);
        dataManager.removeObserver(observer, BHDataManager.VAR_TODAY_HEART_RATE);

        // A new user: the phone's time is written without reading the watch clock first.
        assertNotNull(watch.lastFrame(0x02, 0x81));
        assertEquals(2345, ((BHTotalSportInfo) fired.get(BHDataManager.VAR_TODAY_TOTAL)).todaySteps);
        BHHeartInfo heart = (BHHeartInfo) fired.get(BHDataManager.VAR_TODAY_HEART_RATE);
        // Index 1439 is the last of 24 * 60 = 1440 per-minute slots, where today's seeded 81 is
        // expected.
        assertEquals(81, heart.allHeartData[1439]);

        BHTotalSportInfo total = new BHTotalSportInfo();
        // The stored bytes for the older day are parsed back into a fresh object, checking what
        // was persisted rather than what was cached.
        total.parseWithBytes(db.readSportInfo(firstKey, "SportTotal"));
        assertEquals(8765, total.todaySteps);
        BHSleepInfo sleep = new BHSleepInfo();
        sleep.parseWithBytes(db.readSportInfo(firstKey, "SportSleep"));
        assertEquals(120, sleep.deepSleepMinutes);
        assertEquals(2, (int) sleep.getSleepStatusArray().get(3 * 60 + 120));
        BHExerciseInfo exercise = new BHExerciseInfo();
        // Exercise data goes through parseWithData, unlike the two parseWithBytes calls above.
        exercise.parseWithData(db.readSportInfo(firstKey, "SportExercise"));
        assertEquals(3000, exercise.exerciseItems[0].exerciseSteps);
        // 41 samples of 150, matching the 600 to 640 inclusive exercise window seeded above.
        int[] workoutHeart = new int[41];
        Arrays.fill(workoutHeart, 150);
        assertArrayEquals(workoutHeart, exercise.exerciseItems[0].exerciseHearts);
        // The last sector's records complete the history: no new read within the hour.
        AppHost.waitFor(() -> !new BHTimeStampManager(host.app).isNeedReadOldSport());
    }

    @Test
    public void measurementHistoryKeepsOnlyNewerRecords() {
        host = new AppHost("C0:11:22:33:44:62", "Z37_4462", true);
        FakeWatch watch = host.watch;
        // The three seeds are three minutes old; the last argument is only checked for the 0x83
        // record, as bloodMin.
        watch.addMeasurement(0x81, daysAgo(0, 3), 71, 0);
        watch.addMeasurement(0x82, daysAgo(0, 3), 97, 0);
        watch.addMeasurement(0x83, daysAgo(0, 3), 121, 79);
        host.startAsNewUser();
        host.connectWatch();

        BHDataManager dataManager = BHDataManager.getInstance();
        // History types 1 to 3 are requested; the rows checked below are heart rate, SpO2 and
        // blood pressure.
        for (int type = 1; type <= 3; type++) {
            dataManager.readMearsureHistory(type);
        }
        // Only the blood row is waited for; the heart and SpO2 checks that follow expect their
        // rows stored by then. The null test is needed because newestBlood returns nothing until a
        // row exists.
        AppHost.waitFor(() -> newestBlood() != null && newestBlood().bloodMin == 79);
        assertEquals(71, newestHeart().heartRate);
        assertEquals(97, LitePal.order("id desc").findFirst(MeasureSPOInfo.class).spo2);
        assertEquals(121, newestBlood().bloodMax);

        // Read again with one newer heart rate: only that one is added.
        int before = LitePal.where("heartRate = ?", "71").find(MeasureHRInfo.class).size();
        // One minute old, newer than the three-minute-old heart seed, so it is the only record
        // past what is already stored.
        watch.addMeasurement(0x81, daysAgo(0, 1), 88, 0);
        dataManager.readMearsureHistory(1);
        AppHost.waitFor(() -> newestHeart().heartRate == 88);
        assertEquals(before, LitePal.where("heartRate = ?", "71").find(MeasureHRInfo.class).size());
    }

    /** The sync takes some twenty reads; on a loaded machine that can outlast one AppHost.waitFor. */
    private static void waitLong(BooleanSupplier condition) {
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            try {
                AppHost.waitFor(condition);
            } catch (AssertionError stillWaiting) {
                // wait once more
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MeasureHRInfo newestHeart() {
        // The highest id is the row inserted last.
        return LitePal.order("id desc").findFirst(MeasureHRInfo.class);
    }

    private static MeasureBloodInfo newestBlood() {
        return LitePal.order("id desc").findFirst(MeasureBloodInfo.class);
    }

    /**
     * Subtracts days and then minutes from now through Calendar, so month and year rollovers are
     * handled. For example, daysAgo(0, 3) is three minutes before now.
     */
    private static Calendar daysAgo(int days, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.add(Calendar.MINUTE, -minutes);
        return calendar;
    }
}
