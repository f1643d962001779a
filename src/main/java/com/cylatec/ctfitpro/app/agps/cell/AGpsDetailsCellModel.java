/*
 * Model for the details cell: it tags itself with the cell's view type and holds an icon resource
 * id that it turns into a drawable on request.
 */
package com.cylatec.ctfitpro.app.agps.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class AGpsDetailsCellModel extends UITableViewCellModel{
    public int categoryIcon;

    public AGpsDetailsCellModel() {
        super();
        viewType = AGpsDetailsCell.VIEW_TYPE;
    }

    public Drawable getCategoryDrawable(Context context) {
        Drawable drawable = null;
        // Zero counts as no icon, so the method returns null and the cell keeps its current image.
        if(categoryIcon != 0) {
            drawable = ContextCompat.getDrawable(context, categoryIcon);
        }
        return drawable;
    }
}
