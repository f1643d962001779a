/*
 * Describes one SettingsMoreCell row that has an icon and an on/off state. The state's label comes
 * from string resources through mContext.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.R;

public class SettingsMoreCellModel extends UITableViewCellModel {

    public int categoryIcon;
    public boolean enabled;
    public Context mContext;

    public SettingsMoreCellModel() {
        viewType = SettingsMoreCell.VIEW_TYPE;
        accessoryType = 3;
    }

    public Drawable getCategoryDrawable(Context context) {
        if (categoryIcon != 0) {
            return ContextCompat.getDrawable(context, categoryIcon);
        } else {
            return null;
        }
    }
    public void setEnabled(boolean enabled) {
        // Only a real change refreshes the text, so setEnabled(false) on a new model (enabled
        // starts false) sets no detailText; call updateValueText directly for that case.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateValueText();
        }
    }
    public void updateValueText() {
        if (enabled) {
            // mContext must be set before this runs, because it is dereferenced here without a
            // check.
            detailText = mContext.getText(R.string.btn_open);
        } else {
            detailText = mContext.getText(R.string.topic_camera_flashlight_off);
        }

    }

}
