/*
 * Inflated alarm row that shows an AlarmClockCellModel's formatted time, its text and an on/off
 * switch. onFinishInflate finds the child views by id and wires the switch, and setModelInternal
 * copies model values into them. Toggling the switch writes back into the model through
 * setEnabled.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;

/**
 *
 * @see AlarmClockCellModel
 */

public class AlarmClockCell extends UITableViewCell<AlarmClockCellModel> {

	public static final int VIEW_TYPE = R.layout.tableviewcell_alarm_clock;

	public static AlarmClockCell newInstance(Context context) {
		// Built from the layout resource, whose root is expected to be this class, rather than
		// through a constructor.
		return (AlarmClockCell) UITableViewCell.instanceFromLayout(context, R.layout.tableviewcell_alarm_clock);
	}

	public AlarmClockCell(Context context) {
		super(context);
	}

	public AlarmClockCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlarmClockCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ImageView mIconImageView;
	private TextView  timeTextView;
	private TextView  contentTextView;
	private Switch    switchView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIconImageView = (ImageView) findViewById(R.id.alarmClockCell_imageView);
		timeTextView = (TextView) findViewById(R.id.alarmClockCell_timeTextView);
		contentTextView = (TextView) findViewById(R.id.alarmClockCell_contentTextView);
		switchView = (Switch) findViewById(R.id.alarmClockCell_switchView);

		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Only a real change reaches the model, so setChecked with the model's own value
				// in setModelInternal leaves alarmSet untouched.
				if (mModel != null && mModel.enabled != isChecked) {
					mModel.setEnabled(isChecked);
				}

			}
		});
	}

	@Override
	protected void setModelInternal(AlarmClockCellModel model) {
		super.setModelInternal(model);

		if (model != null) {
			// The time comes from the model's detail text, which updateValueText fills from its
			// date.
			timeTextView.setText(model.getDetailText());
			contentTextView.setText(model.alarmContent);
			switchView.setChecked(model.enabled);
		}
	}

}
