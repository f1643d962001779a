/*
 * Dialog for editing the remark name of a recorded exercise. create stores the record time and the
 * current name in the arguments, and onCreate reads them back. loadContentLayout shows a title,
 * the record time and an input prefilled with the name. On the positive action the typed text goes
 * into mResultData under the same two keys before the base class continues.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylatec.ctfitpro.R;
import app.ralnovan.assistant.uitableview.DimensionUtils;
import com.cylatec.ctfitpro.app.fragments.editor.EditorDialogFragment;

public class RemarkEditorFragment extends EditorDialogFragment {

	private static final String ARGUMENT_DATE = "ARGUMENT_DATE";
	/**
	 * Public, unlike the date key, so callers can read the edited name from the result bundle.
	 */
	public static final String ARGUMENT_MARK_NAME = "ARGUMENT_MARK_NAME";

	public static RemarkEditorFragment create(long date, String markname) {
		RemarkEditorFragment fragment = new RemarkEditorFragment();
		Bundle bundle = fragment.getArguments();
		// A bundle is created and attached only when none exists, so arguments already present are
		// kept and extended.
		if(bundle == null) {
			bundle = new Bundle();
			fragment.setArguments(bundle);
		}
		bundle.putLong(ARGUMENT_DATE, date);
		bundle.putString(ARGUMENT_MARK_NAME, markname);
		return fragment;
	}

	/**
	 * Defaults kept when no arguments were set: 0 for the date and null for the name.
	 */
	private long mTrackDate = 0;
	private String mMarkName = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null) {
			mTrackDate = bundle.getLong(ARGUMENT_DATE);
			mMarkName = bundle.getString(ARGUMENT_MARK_NAME);
		}
	}

	private TextView mTipTv;
	private EditText mEditText;
	@Override
	protected void loadContentLayout() {
		final TextView title = createDefaultTitleTextView(getContext());
		title.setBackgroundResource(R.color.color_agps_result_header_bg);
		title.setText(R.string.agps_remark_name);
		mContentLayout.addView(title);

		mTipTv = new TextView(getContext());
		mTipTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightGray));
		mTipTv.setTextSize(13);
		// In Android's DateFormat, kk gives a 1 to 24 hour clock; the date is shown after the
		// record label and a colon.
		CharSequence tip = TextUtils.concat(getString(R.string.agps_record), ": ", DateFormat.format("yyyy-MM-dd kk:mm:ss", mTrackDate));
		mTipTv.setText(tip);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = params.leftMargin = params.rightMargin = DimensionUtils.dp2px(getContext(), 16);
		mContentLayout.addView(mTipTv, params);

		int padding8 = DimensionUtils.dp2px(getContext(), 8);
		mEditText = new EditText(getContext());
		mEditText.setBackgroundColor(0xFFEFEFF4);
		mEditText.setHint(R.string.agps_remark_hint);
		// A null name leaves the field empty, so the hint shows instead.
		mEditText.setText(mMarkName);
		mEditText.setPadding(padding8, padding8, padding8, padding8);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = padding8;
		params2.leftMargin = params2.rightMargin = DimensionUtils.dp2px(getContext(), 16);
		mContentLayout.addView(mEditText, params2);
	}

	@Override
	protected void loadActionLayout() {
		super.loadActionLayout();
		mNegativeButton.setBackgroundResource(R.drawable.agps_btn_dialog_cancel);
		mPositiveButton.setBackgroundResource(R.drawable.agps_btn_dialog_save);
	}

	@Override
	protected void onPositiveAction() {
		// The text is read at confirm time, so an empty field returns an empty string rather than
		// null.
		mMarkName = mEditText.getText().toString();
		mResultData = new Bundle();
		mResultData.putLong(ARGUMENT_DATE, mTrackDate);
		mResultData.putString(ARGUMENT_MARK_NAME, mMarkName);
		// mResultData is filled before calling the base class so the bundle is ready when it
		// continues.
		super.onPositiveAction();
	}
}
