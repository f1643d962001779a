/*
 * Holds one schedule entry's date, text and flag bytes, and formats the date with year, month,
 * day, hour and minute into the detail text whenever setDate runs.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.R;

import java.util.Date;

/**
 *
 * @see AlarmScheduleCell
 */

public class AlarmScheduleCellModel extends UITableViewCellModel {

	public Date date;
	public String scheduleContent;

	private String dateFormat = "yyyy-MM-dd kk:mm";

	public AlarmScheduleCellModel() {
		viewType = R.layout.tableviewcell_alarm_schedule;
	}

	/**
	 * Starts at 0x01, unlike ringSet, which starts at 0.
	 */
	public byte scheduleSet = 0x01;
	public byte ringSet;

	public void setDate(Date date) {
		this.date = date;
		updateValueText();
	}

	public void updateValueText() {
		detailText = DateFormat.format(dateFormat, date);
	}

}
