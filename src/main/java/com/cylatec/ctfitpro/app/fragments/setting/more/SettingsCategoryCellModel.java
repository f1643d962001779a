/*
 * Holds the data for one SettingsCategoryCell: the constructor ties it to that cell's layout, and
 * categoryIcon is a drawable resource id that getCategoryDrawable resolves, where 0 means no icon
 * and yields null.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class SettingsCategoryCellModel extends UITableViewCellModel {

    public int categoryIcon;

    public SettingsCategoryCellModel() {
        viewType = SettingsCategoryCell.VIEW_TYPE;
    }

    public Drawable getCategoryDrawable(Context context) {
        if (categoryIcon != 0) {
            return ContextCompat.getDrawable(context, categoryIcon);
        } else {
            return null;
        }
    }
}
