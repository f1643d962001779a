/*
 * A table cell view that binds a SettingsCategoryCellModel and shows its icon beside the title and
 * detail text. onFinishInflate looks up the three child views after layout inflation. Each model
 * assignment then goes through setModelInternal to onCellModelSet, which pushes the model's icon
 * into the image view.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;

public class SettingsCategoryCell extends UITableViewCell<SettingsCategoryCellModel> {

    /**
     * The layout resource id doubles as the view type, and SettingsCategoryCellModel sets the same
     * value so the table pairs the model with this cell.
     */
    public static final int VIEW_TYPE = R.layout.cell_settings_category;

    public static SettingsCategoryCell newInstance(Context context) {
        // The cast succeeds only if the root view of the VIEW_TYPE layout is this class.
        return (SettingsCategoryCell) instanceFromLayout(context, VIEW_TYPE);
    }

    public SettingsCategoryCell(Context context, int styleId) {
        super(context, styleId);
    }

    public SettingsCategoryCell(Context context) {
        super(context);
    }

    public SettingsCategoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCategoryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mCategoryImageView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCategoryImageView = (ImageView) findViewById(R.id.settingsCategoryCell_imageView_icon);
        // mTitleTextView and mDetailTextView are inherited fields, and the base class fills them
        // from the model.
        mTitleTextView = (TextView) findViewById(R.id.settingsCategoryCell_textView_title);
        mDetailTextView = (TextView) findViewById(R.id.settingsCategoryCell_textView_detail);
        setSeparatorStartFromImageView(false);
    }

    @Override
    protected void setModelInternal(SettingsCategoryCellModel model) {
        super.setModelInternal(model);
        onCellModelSet(model);
    }

    protected void onCellModelSet(SettingsCategoryCellModel model) {
        if (model != null) {
            Drawable drawable = model.getCategoryDrawable(getContext());
            // A null drawable, which comes from icon id 0, leaves whatever image the view already
            // shows.
            if (drawable != null) {
                mCategoryImageView.setImageDrawable(drawable);
            }
        }
    }
}
