/*
 * Row model carrying an optional drawable resource id; its constructor stamps the cell's view type
 * so it pairs with AGpsRecordsCell.
 */
package com.cylatec.ctfitpro.app.agps.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class AGpsRecordsCellModel extends UITableViewCellModel {
	public int categoryIcon;

	public AGpsRecordsCellModel() {
		viewType = AGpsRecordsCell.VIEW_TYPE;
	}

	public Drawable getCategoryDrawable(Context context) {
		// Zero means no icon. Any other value is resolved as a drawable resource through
		// ContextCompat.
		if (categoryIcon!=0) return ContextCompat.getDrawable(context, categoryIcon);
		return null;
	}
}
