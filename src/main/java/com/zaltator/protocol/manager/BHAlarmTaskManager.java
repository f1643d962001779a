/*
 * Schedules a one-shot exact alarm at the next local midnight that broadcasts
 * ACTION_ALARM_DATE_CHANGED, which receivers match with getDateChangeIntentFilter. One shared
 * instance holds the AlarmManager and PendingIntent, created once from the application context;
 * start schedules the alarm and stop cancels it.
 */
package com.zaltator.protocol.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

public class BHAlarmTaskManager
{
    private static BHAlarmTaskManager ourInstance;
    private static final Object mInstanceSync = new Object();

    public static IntentFilter getDateChangeIntentFilter()
    {
        return new IntentFilter(ACTION_ALARM_DATE_CHANGED);
    }

    public static BHAlarmTaskManager getInstance(Context mContext)
    {
        // The lock makes concurrent first calls create and init only one instance; keeping the
        // application context avoids holding any activity.
        synchronized (mInstanceSync)
        {
            if (ourInstance == null)
            {
                ourInstance = new BHAlarmTaskManager();
                ourInstance.init(mContext.getApplicationContext());
            }
        }
        return ourInstance;
    }

    private BHAlarmTaskManager()
    {
    }

    public static final String ACTION_ALARM_DATE_CHANGED = "com.zaltator.manager.ctfitpro_ACTION_NOTIFY_DATE_CHANGED";
    private static final int ACTION_DATE_CHANGED_CODE = 16;

    private AlarmManager alarmManager;
    private PendingIntent mDateChangedSender;

    private void init(Context context)
    {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code and intent are fixed, so each call yields the same PendingIntent, and a new
        // schedule replaces the previous one instead of adding a second.
        mDateChangedSender = PendingIntent.getBroadcast(context, ACTION_DATE_CHANGED_CODE, new Intent(ACTION_ALARM_DATE_CHANGED), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void start()
    {
        scheduleDateChangedAlarm();
    }

    public void stop()
    {
        unscheduleDateChangedAlarm();
    }

    /**
     * Clears the time to 00:00:00.000 today, then adds a day, rolling over month ends. The alarm
     * fires once; start must run again to schedule the following midnight.
     */
    private void scheduleDateChangedAlarm()
    {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DAY_OF_MONTH, 1);
        // RTC does not wake the device, so delivery can wait until it is awake.
        alarmManager.setExact(AlarmManager.RTC, date.getTimeInMillis(), mDateChangedSender);
    }

    private void unscheduleDateChangedAlarm()
    {
        if (alarmManager != null)
        {
            alarmManager.cancel(mDateChangedSender);
        }
    }
}
