/*
 * Date and time picker screen. It shows a DatePicker, a TimePicker or both according to mode,
 * seeded from date or, when date is null, from the current time. Both pickers' listeners write
 * into one shared Calendar and refresh date from it, so a date change keeps the chosen time and a
 * time change keeps the chosen date. On finish the result carries date as epoch milliseconds under
 * KEY_DATE.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class DateTimeSelectFragment extends BaseFragment {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Only ModeTime and ModeDate hide a picker; ModeDateTime, or any other value, shows both.
     */
    public static final int ModeTime = 0, ModeDate = 2, ModeDateTime = 1;

    public static final String KEY_DATE = "KEY_DATE";


    public int mode;

    public Date date;

    private Calendar calendar = Calendar.getInstance();

    private boolean isEditApplied;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_datetime_select;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        DatePicker datePicker = (DatePicker) findViewById(R.id.fragment_datePicker);
        TimePicker timePicker = (TimePicker) findViewById(R.id.fragment_timePicker);

        if (mode == ModeTime) {
            datePicker.setVisibility(View.GONE);
        } else if (mode == ModeDate) {
            timePicker.setVisibility(View.GONE);
        }

        // A null date means start from now; otherwise the calendar is moved to the given date.
        if (date == null) {
            date = calendar.getTime();
        } else {
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Sets only year, month and day, so the hour and minute already in the calendar
                // survive.
                calendar.set(year, monthOfYear, dayOfMonth);
                date = calendar.getTime();
            }
        });

        // Switches to 24-hour view only when the system setting reads "24"; otherwise the
        // TimePicker keeps its default.
        if ("24".equals(Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24))) {
            timePicker.setIs24HourView(true);
        }

        // These are set before the listener is attached, so seeding the picker does not run it.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                date = calendar.getTime();
            }
        });
    }

    @Override
    protected void onLeftTitleClicked() {
        // The back button commits the current selection.
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        if (isEditApplied) {
            callback();
        } else {
            // Returns 0 with no data when the fragment finishes without the back button.
            setResult(0);
        }
        super.onFinish();
    }

    private void callback() {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DATE, date.getTime());
        setResult(-1, bundle);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
