/*
 * Table-cell view for one record row. Once the layout is inflated, it finds the icon, title, value
 * and detail views. Each time a model is set, it loads that model's category icon into the image
 * view. The layout id doubles as the view type, which is how AGpsRecordsCellModel is tied to this
 * cell.
 */
package com.cylatec.ctfitpro.app.agps.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;

public class AGpsRecordsCell extends UITableViewCell<AGpsRecordsCellModel> {
	/**
	 * AGpsRecordsCellModel copies this same value into its viewType, which links model and cell
	 * through the layout id.
	 */
	public static final int VIEW_TYPE = R.layout.view_agps_records;

	public static AGpsRecordsCell newInstance(Context context) {
		// The cast only holds when the root element of view_agps_records is this class.
		return (AGpsRecordsCell) UITableViewCell.instanceFromLayout(context, R.layout.view_agps_records);
	}

	private ImageView mCategoryImageView;
	private TextView valueTextView;

	public AGpsRecordsCell(Context context, int viewType) {
		super(context, viewType);
	}

	public AGpsRecordsCell(Context context) {
		super(context);
	}

	public AGpsRecordsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AGpsRecordsCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mCategoryImageView = (ImageView) findViewById(R.id.AgpsRecordsCell_imageView_icon);
		// mTitleTextView and mDetailTextView are not declared in this class, so these two
		// assignments fill fields inherited from UITableViewCell.
		mTitleTextView = (TextView) findViewById(R.id.AgpsRecordsCell_textView_title);
		valueTextView = (TextView) findViewById(R.id.AgpsRecordsCell_textView_value);
		mDetailTextView = (TextView) findViewById(R.id.AgpsRecordsCell_textView_detail);
		setSeparatorStartFromImageView(false);
	}

	@Override
	protected void setModelInternal(AGpsRecordsCellModel model) {
		super.setModelInternal(model);
		// The icon is bound after the base class has handled the model. Because onCellModelSet is
		// protected, a subclass can extend the binding.
		onCellModelSet(model);
	}


	protected void onCellModelSet(AGpsRecordsCellModel model) {
		if (model!=null) {
			Drawable categoryDrawable = model.getCategoryDrawable(getContext());
			// A null drawable leaves whatever image the view already holds.
			if (categoryDrawable!=null) mCategoryImageView.setImageDrawable(categoryDrawable);
		}
	}

}
