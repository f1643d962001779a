/*
 * Inflated schedule row that shows an AlarmScheduleCellModel's date and time and its text. The
 * views are found by id once inflation finishes and are filled each time a model is bound.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;

/**
 *
 * @see AlarmScheduleCellModel
 */

public class AlarmScheduleCell extends UITableViewCell<AlarmScheduleCellModel> {

	public static final int VIEW_TYPE = R.layout.tableviewcell_alarm_schedule;

	public static AlarmScheduleCell newInstance(Context context) {
		// Built from the layout resource rather than through a constructor, so onFinishInflate
		// runs and the views get looked up.
		return (AlarmScheduleCell) UITableViewCell.instanceFromLayout(context, R.layout.tableviewcell_alarm_schedule);
	}

	public AlarmScheduleCell(Context context) {
		super(context);
	}

	public AlarmScheduleCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlarmScheduleCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ImageView mIconImageView;
	private TextView   timeTextView;
	private TextView   contentTextView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIconImageView = (ImageView) findViewById(R.id.alarmScheduleCell_imageView);
		timeTextView = (TextView) findViewById(R.id.alarmScheduleCell_timeTextView);
		contentTextView = (TextView) findViewById(R.id.alarmScheduleCell_contentTextView);
	}

	@Override
	protected void setModelInternal(AlarmScheduleCellModel model) {
		super.setModelInternal(model);

		if (model != null) {
			// Shows the text that setDate stored through updateValueText; if setDate was never
			// called, this is whatever detailText already holds.
			timeTextView.setText(model.getDetailText());
			contentTextView.setText(model.scheduleContent);
		}
	}
}
