/*
 * Table cell that shows an icon, a title and detail text. It binds its child views once inflation
 * finishes, then loads the model's icon into the image view each time a model is set. The layout
 * resource id doubles as the view type, and the paired model copies it so the table can match
 * models to this cell.
 */
package com.cylatec.ctfitpro.app.agps.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;

public class AGpsDetailsCell extends UITableViewCell<AGpsDetailsCellModel> {

    public static final int VIEW_TYPE = R.layout.cell_agps_detalis_item;

    private ImageView mCategoryImageView;

    public static AGpsDetailsCell newInstance(Context context) {
        // Inflates the same layout that VIEW_TYPE names; the cast holds only if that layout's root
        // element is this class.
        return (AGpsDetailsCell) UITableViewCell.instanceFromLayout(context, R.layout.cell_agps_detalis_item);
    }

    public AGpsDetailsCell(Context context, int viewType) {
        super(context, viewType);
    }

    public AGpsDetailsCell(Context context) {
        super(context);
    }

    public AGpsDetailsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AGpsDetailsCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the lookups happen here and not in a
        // constructor. The title and detail fields are inherited from the base cell, which fills
        // their text itself.
        mCategoryImageView = findViewById(R.id.agpsDetailsCell_imageView_icon);
        mTitleTextView = findViewById(R.id.agpsDetailsCell_textView_title);
        mDetailTextView = findViewById(R.id.agpsDetailsCell_textView_detail);
        setSeparatorStartFromImageView(false);
    }

    @Override
    protected void setModelInternal(AGpsDetailsCellModel model) {
        super.setModelInternal(model);
        onCellModelSet(model);
    }

    /**
     * A null model, or one with no icon, leaves whatever drawable the image view already holds
     * untouched.
     */
    protected void onCellModelSet(AGpsDetailsCellModel model) {
        if (model != null) {
            Drawable categoryDrawable = model.getCategoryDrawable(getContext());
            if (categoryDrawable != null) {
                mCategoryImageView.setImageDrawable(categoryDrawable);
            }
        }
    }
}
