/*
 * Holds one alarm's time, text and device flag byte, and keeps the enabled flag and that byte in
 * step through BHAlarmSet.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.manager.BHAlarmSet;
import com.cylatec.ctfitpro.R;

import java.util.Date;

/**
 *
 * @see AlarmClockCell
 */

public class AlarmClockCellModel extends UITableViewCellModel {

	public Date date;
	public String alarmContent;
	public boolean enabled;

	private String dateFormat = "kk:mm";

	public AlarmClockCellModel() {
		viewType = R.layout.tableviewcell_alarm_clock;
	}

	/**
	 * Flag byte in device form. updateValueText derives enabled from it, so it should be assigned
	 * before setDate.
	 */
	public byte alarmSet;
	public byte ringSet;
	public int switchState;


	public void setDate(Date date) {
		this.date = date;
		updateValueText();
	}

	public void updateValueText() {
		enabled = BHAlarmSet.isAlarmEnabled(alarmSet);
		detailText = DateFormat.format(dateFormat, date);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// The flag is also written into alarmSet, so a later updateValueText does not revert it.
		alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, enabled);
	}
}
