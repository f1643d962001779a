package com.cylatec.ctfitpro.app.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * Watch records for the day screens, laid out as the protocol parsers read them, and the few
 * screen look-ups the day and statistics tests share.
 */
public final class WatchDays {
    private WatchDays() {
    }

    /** A day {@code daysAgo} before today, at midnight. */
    public static Calendar day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static ByteBuffer dated(Calendar day, int bodyLength) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + bodyLength).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) day.get(Calendar.YEAR));
        return buffer.put((byte) (day.get(Calendar.MONTH) + 1)).put((byte) day.get(Calendar.DAY_OF_MONTH));
    }

    /** Day {@code days} of last week (0 its Sunday), at midnight. */
    public static Calendar lastWeek(int days) {
        Calendar day = day(0);
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK) - 7 + days);
        return day;
    }

    /** Day {@code date} of the month {@code months} back, at midnight. */
    public static Calendar monthsAgo(int months, int date) {
        Calendar day = day(0);
        day.set(Calendar.DAY_OF_MONTH, date);
        day.add(Calendar.MONTH, -months);
        return day;
    }

    /** 84 81: totals; distance in 10 m. */
    public static byte[] total(Calendar day, int steps, int calories, int distance) {
        return dated(day, 12).putInt(steps).putShort((short) calories).putShort((short) distance).array();
    }

    /** 84 82: steps per hour (24), then distance and calories per hour left empty. */
    public static byte[] steps(Calendar day, int[] hourSteps) {
        ByteBuffer buffer = dated(day, 120);
        for (int steps : hourSteps) {
            buffer.putShort((short) steps);
        }
        return buffer.array();
    }

    /** 84 83: period, totals and one status per minute from 20:00 (1 deep, 2 light). */
    public static byte[] sleep(Calendar day, int[] period, int total, int deep, int light, int wake, int[]... runs) {
        ByteBuffer buffer = dated(day, 972);
        for (int p : period) {
            buffer.put((byte) p);
        }
        buffer.putShort((short) total).putShort((short) deep).putShort((short) light).putShort((short) wake);
        byte[] status = new byte[960];
        for (int[] run : runs) {
            for (int i = run[0]; i < run[1]; i++) {
                status[i] = (byte) run[2];
            }
        }
        return buffer.put(status).array();
    }

    /** 84 85: heart rate per minute; {@code samples} are {minute, bpm}. */
    public static byte[] heart(Calendar day, int[]... samples) {
        byte[] minutes = new byte[1440];
        for (int[] sample : samples) {
            minutes[sample[0]] = (byte) sample[1];
        }
        return dated(day, 1440).put(minutes).array();
    }

    /** 84 84: exercises {mode, start minute, end minute, steps, distance, calories, avg hr, max hr}. */
    public static byte[] exercise(Calendar day, int[]... items) {
        ByteBuffer buffer = dated(day, 4 + 10 * 16);
        buffer.putInt(items.length);
        for (int i = 0; i < 10; i++) {
            if (i < items.length) {
                int[] e = items[i];
                buffer.putShort((short) e[0]).putShort((short) e[1]).putShort((short) e[2]).putShort((short) e[3]);
                buffer.putShort((short) e[4]).putShort((short) e[5]).put((byte) 0).put((byte) e[6]).put((byte) 0).put((byte) e[7]);
            } else {
                buffer.putLong(0);
            }
        }
        return buffer.array();
    }

    /** 8B 81/82: seven measurements {daysAgo, hour, minute, value}; unused slots stay zero. */
    public static byte[] measurements(int[]... items) {
        ByteBuffer buffer = ByteBuffer.allocate(7 * 7).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] item : items) {
            Calendar day = day(item[0]);
            buffer.putShort((short) day.get(Calendar.YEAR)).put((byte) (day.get(Calendar.MONTH) + 1))
                    .put((byte) day.get(Calendar.DAY_OF_MONTH)).put((byte) item[1]).put((byte) item[2]).put((byte) item[3]);
        }
        return buffer.array();
    }

    /** 8B 83: seven blood-pressure measurements {daysAgo, hour, minute, systolic, diastolic}. */
    public static byte[] pressures(int[]... items) {
        ByteBuffer buffer = ByteBuffer.allocate(7 * 8).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] item : items) {
            Calendar day = day(item[0]);
            buffer.putShort((short) day.get(Calendar.YEAR)).put((byte) (day.get(Calendar.MONTH) + 1))
                    .put((byte) day.get(Calendar.DAY_OF_MONTH)).put((byte) item[1]).put((byte) item[2])
                    .put((byte) item[3]).put((byte) item[4]);
        }
        return buffer.array();
    }

    /** 8B 84/85/86 push: one spot measurement taken today at {@code hour:minute}. */
    public static byte[] spot(int hour, int minute, int... values) {
        ByteBuffer buffer = dated(day(0), 2 + values.length).put((byte) hour).put((byte) minute);
        for (int v : values) {
            buffer.put((byte) v);
        }
        return buffer.array();
    }

    /** Shows Home page {@code page}, taps its ring and opens the detail screen it asked for. */
    public static <A extends Activity> A openDetail(Activity main, int page, int ringId, Class<A> type) {
        ((ViewPager) main.findViewById(R.id.sportFragment_viewPager)).setCurrentItem(page);
        AppHost.idle(500);
        main.findViewById(ringId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        A detail = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idle(700);
        return detail;
    }

    /** The first shown fragment of {@code type} in the activity, searched through child fragments. */
    public static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            F found = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the first shown fragment of {@code type} in the activity. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity.getSupportFragmentManager(), type).getView();
    }

    /** Ends the watch link after a test: the app disconnects, then the watch stand-in stops. */
    public static void disconnect(AppHost host) {
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    /** Stores a past day's record the way the history sync does. */
    public static void store(String section, byte[] record) {
        ByteBuffer buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        String key = BHSQLiteOpenHelper.formatDateStr(buffer.getShort(), buffer.get(), buffer.get());
        BHSQLiteOpenHelper.getInstance(BHDataManager.getInstance().mContext).insertOldSportInfo(section, key, record);
    }

    /** The value text of the CommunItem {@code id}. */
    public static String value(View root, int id) {
        return text(root.findViewById(id).findViewById(R.id.InfoItem_textView_value));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
