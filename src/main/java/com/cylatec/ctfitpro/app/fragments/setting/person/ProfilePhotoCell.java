/*
 * A table cell inflated from the profile photo layout, showing a round portrait image and a title.
 * Once inflation finishes, onFinishInflate looks up both child views. After that, each model
 * passed to setModelInternal goes to onCellModelSet, which copies the model's drawable into the
 * portrait.
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.widget.CircleImageView;

import com.cylatec.ctfitpro.R;

public class ProfilePhotoCell extends UITableViewCell<ProfilePhotoCellModel> {

    /**
     * The layout resource id also serves as the view type, matching the viewType that
     * ProfilePhotoCellModel assigns in its constructor.
     */
    public static final int VIEW_TYPE = R.layout.cell_my_profile_photo;

    public static ProfilePhotoCell newInstance(final Context context) {
        // The cast requires the root element of that layout to be a ProfilePhotoCell.
        return (ProfilePhotoCell) UITableViewCell.instanceFromLayout(context, R.layout.cell_my_profile_photo);
    }

    private CircleImageView mPortraitImageView;

    public ProfilePhotoCell(Context context, int viewType) {
        super(context, viewType);
    }

    public ProfilePhotoCell(Context context) {
        super(context);
    }

    public ProfilePhotoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePhotoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPortraitImageView = (CircleImageView) findViewById(R.id.personalFragment_imageView_portrait);
        mTitleTextView = (TextView) findViewById(R.id.myProfilePhotoCell_textView_title);
    }

    @Override
    protected void setModelInternal(ProfilePhotoCellModel model) {
        super.setModelInternal(model);

        // Runs after the base class has handled the model, so the portrait update comes last.
        onCellModelSet(model);
    }

    protected void onCellModelSet(ProfilePhotoCellModel model) {
        if (model != null) {
            Drawable categoryDrawable = model.getCategoryDrawable(getContext());
            // A null drawable leaves the portrait showing whatever image it already had.
            if (categoryDrawable != null) {
                mPortraitImageView.setImageDrawable(categoryDrawable);
            }

        }

    }

}
