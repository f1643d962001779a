/*
 * Model for a time cell that formats a stored Date with Android's DateFormat, using either the
 * "kk:mm" or the "aahh:mm" pattern. setDate stores the date, reads the hour from it and takes the
 * minute from blockMinute. setIs12Hours swaps the pattern and reformats the text. The hour and
 * minute lists feed a picker.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimePickerCellModel extends UITableViewCellModel {

    public int hour;
    public int minute;

    public List<String> listHour = new ArrayList<>();
    public List<String> listMinute = new ArrayList<>();

    private Date date;
    public String time;
    private Calendar calendar;
    private String dateFormat;
    private boolean is12Hours;
    /**
     * Set to -1 by default, which isBlockMinute reports as not blocked.
     */
    private int blockMinute = -1;


    public TimePickerCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        calendar = Calendar.getInstance();
        dateFormat = "kk:mm";
    }

    public void setDate(Date date) {
        this.date = date;
        calendar.setTime(date);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The minute comes from blockMinute, not from the date, so it stays -1 unless
        // setBlockMinute was called first.
        minute = blockMinute;
        updateValueText();
    }

    public CharSequence getUnitName(Date date) {
        return DateFormat.format(dateFormat, date);
    }

    public boolean isBlockMinute() {
        return blockMinute >= 0 ? true : false;
    }

    public void setBlockMinute(int block) {
        // Only the upper bound is clamped, e.g. 75 becomes 59; negative values are kept and make
        // isBlockMinute false.
        this.blockMinute = block > 59 ? 59 : block;
    }

    public boolean isIs12Hours() {
        return is12Hours;
    }

    public void setIs12Hours(boolean is12Hours) {
        if (this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            if (is12Hours) {
                dateFormat = "aahh:mm";
            } else {
                dateFormat = "kk:mm";
            }
            updateValueText();
        }
    }

    public void updateValueText() {
        // Always formats the Date last passed to setDate, so setDate must run before this is
        // called.
        detailText = DateFormat.format(dateFormat, date);
    }

    public List<String> getListHour() {
        // In 12-hour mode the labels are unpadded, e.g. 7 gives "7" rather than "07", but both
        // modes list hours 0 to 23.
        String format = is12Hours ? "%d" : "%02d";

        // Appends 24 entries to the field on every call, so repeated calls grow the list.
        for (int hour = 0; hour < 24; hour++) {
            listHour.add(String.format(Locale.getDefault(), format,hour));
        }
        return listHour;
    }

    public List<String> getListMinute() {
        // Adds exactly one option, the blocked minute padded to two digits, e.g. 5 gives "05".
        listMinute.add(String.format(Locale.getDefault(), "%02d", blockMinute));
        return listMinute;
    }

}
