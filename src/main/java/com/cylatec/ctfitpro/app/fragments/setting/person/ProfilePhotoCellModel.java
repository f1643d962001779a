/*
 * Carries an optional drawable for the profile photo row. Its view type is the photo layout id, so
 * the table builds a ProfilePhotoCell for it.
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.R;

public class ProfilePhotoCellModel extends UITableViewCellModel {


    public Drawable drawableIcon;

    public ProfilePhotoCellModel() {
        viewType = R.layout.cell_my_profile_photo;
    }

    /**
     * Returns drawableIcon unchanged, or null when none is set.
     */
    public Drawable getCategoryDrawable(Context context) {
        if (drawableIcon != null) {
            return drawableIcon;

        }
        return null;
    }

}
