/*
 * A table cell view that binds a SettingsMoreCellModel, showing the model's icon with its title
 * and detail text. onFinishInflate finds the child views once the layout is inflated.
 * setModelInternal then forwards every model to onCellModelSet, which sets the icon.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;

public class SettingsMoreCell extends UITableViewCell<SettingsMoreCellModel> {

    /**
     * The view type is the layout id, and SettingsMoreCellModel assigns the same value so this
     * cell is chosen for it.
     */
    public static final int VIEW_TYPE = R.layout.cell_setting_more_item;

    public static SettingsMoreCell newInstance(Context context) {
        return (SettingsMoreCell) instanceFromLayout(context, VIEW_TYPE);
    }

    public SettingsMoreCell(Context context, int styleId) {
        super(context, styleId);
    }

    public SettingsMoreCell(Context context) {
        super(context);
    }

    public SettingsMoreCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsMoreCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mCategoryImageView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids carry the settingsCategoryCell prefix, so cell_setting_more_item must contain
        // views with exactly these ids.
        mCategoryImageView = (ImageView) findViewById(R.id.settingsCategoryCell_imageView_icon);
        mTitleTextView = (TextView) findViewById(R.id.settingsCategoryCell_textView_title);
        mDetailTextView = (TextView) findViewById(R.id.settingsCategoryCell_textView_detail);
        setSeparatorStartFromImageView(false);
    }

    @Override
    protected void setModelInternal(SettingsMoreCellModel model) {
        super.setModelInternal(model);
        onCellModelSet(model);
    }

    protected void onCellModelSet(SettingsMoreCellModel model) {
        if (model != null) {
            Drawable drawable = model.getCategoryDrawable(getContext());
            // When the model has no icon (id 0 gives null) the image view keeps its current
            // drawable.
            if (drawable != null) {
                mCategoryImageView.setImageDrawable(drawable);
            }
        }
    }
}
