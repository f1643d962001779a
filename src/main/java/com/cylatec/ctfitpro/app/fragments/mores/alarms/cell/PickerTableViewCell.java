/*
 * Renders a PickerCellModel as a row with a title at the start edge and detail text at the end
 * edge, with a picker below that slides open and shut when the row is tapped.
 * createLayoutForCustom builds the views, and setModelInternal pushes the model's options and
 * selected rows into the picker. Picker changes flow back through didSelectedRowInComponent into
 * the model and then into the detail text. The isCollapsed and lock flags are shared by the click
 * handler, both height animations and the picker callback, so only one transition runs at a time
 * and picker events during it are dropped.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.cell;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.widgets.UIPickerView;

/**
 * A <code>PickerTableViewCell</code> shows a title and a detail text
 * and expands a picker view below them when it is clicked.
 *
 */

public class PickerTableViewCell extends UITableViewCell<PickerCellModel> implements UIPickerView.DWPickerViewDelegate {

    /**
     * This is the same id as the model's viewType, which lets a table pair PickerCellModel
     * instances with this cell.
     */
    public static final int VIEW_TYPE = R.id.cell_viewType_picker;

    public static PickerTableViewCell newInstance(Context context) {
        return new PickerTableViewCell(context);
    }

    public PickerTableViewCell(Context context) {
        super(context);
        initialize();
    }

    public PickerTableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PickerTableViewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Created in createLayoutForCustom. initialize dereferences it, so it has to exist before
     * initialize runs.
     */
    private UIPickerView   mPickerView;

    // UI
    private void initialize() {
        // The cell acts as the picker's delegate and receives row changes in
        // didSelectedRowInComponent.
        mPickerView.setDelegate(this);
        mPickerView.setVisibility(GONE);
        // The height is set to 1 rather than 0 to match the value both animations start from and
        // return to.
        mPickerView.getLayoutParams().height = 1; // collapse at first

        isCollapsed = true;

        // Registered through super because the overridden setOnClickListener below discards every
        // listener passed to it.
        super.setOnClickListener(internalClickListener);
    }

    @Override
    protected void createLayoutForCustom() {

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(View.generateViewId());
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The inner layout's minimum is the content view's minimum minus its vertical padding, so
        // the title row alone fills the cell's minimum height.
        int contentHeight = mContentView.getMinimumHeight()-mContentView.getPaddingTop()-mContentView.getPaddingBottom();
        contentLayout.setMinimumHeight(contentHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.addView(contentLayout, lp);

        mTitleTextView = super.newTitleTextView();
        mDetailTextView = super.newDetailTextView();

        // The title is pinned to the start edge and the detail to the end edge of the same row.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        contentLayout.addView(mTitleTextView, lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        contentLayout.addView(mDetailTextView, lp);

        mPickerView = new UIPickerView(getContext());
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The picker is placed below the title row by its id, which is why that row was given a
        // generated id.
        lp.addRule(RelativeLayout.BELOW, contentLayout.getId());
        mContentView.addView(mPickerView, lp);
    }

    @Override
    protected void setModelInternal(PickerCellModel model) {
        super.setModelInternal(model);
        if (model != null) {

            // Each part is pushed only when present; a model without selectedRows does not pass
            // any selection to the picker.
            if (model.optionsArray != null) {
                mPickerView.setupOptionsArray(model.optionsArray);
            }
            if (model.selectedRows != null) {
                mPickerView.setSelectedRows(model.selectedRows);
            }
        }
    }

    /**
     * ignore all user settings of onClickListener
     * */
    @Override
    public void setOnClickListener(OnClickListener l) {

    }

    /**
     * Every tap toggles the picker. This is the only click path, because external listeners are
     * ignored.
     */
    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PickerTableViewCell.this.onCellClicked();
        }
    };

    @Override public void didSelectedRowInComponent(int row, int component) {
        // Picker events are ignored while no model is bound or while an expand or collapse
        // animation is running.
        if (mModel == null || lock) {
            return;
        }
        
        mModel.didSelectedRowInComponent(row, component);

        // Refreshed right after the model changes so the detail text follows the picker.
        updateDetailText();
    }

    public void updateDetailText() {
        if (mModel != null) {
            mDetailTextView.setText(mModel.getDetailText());
        }
    }

    //////////////////////////////////////////////////
    // Animation

    private boolean isCollapsed;
    /**
     * True from the start of either animation until its end callback, and it blocks taps and
     * picker updates in the meantime.
     */
    private boolean lock;

    public void onCellClicked() {
        if (lock) {
            return;
        }
        if (isCollapsed) {
            animToExpand();
        }
        else {
            animToCollapse();
        }
    }

    private void animToExpand() {
        lock = true;

        ViewGroup.LayoutParams lp = mPickerView.getLayoutParams();
        // The picker is measured at the content view's inner width with an unbounded height to find the height it expands to.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mContentView.getWidth() - mContentView.getPaddingLeft() - mContentView.getPaddingRight(), View.MeasureSpec.EXACTLY);
        mPickerView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int mPickerHeight = mPickerView.getMeasuredHeight();

        // Made visible before the height grows from 1 so that the growth can be seen.
        mPickerView.setVisibility(VISIBLE);

        // Animates the layout height in pixels from 1 up to the measured height over 200 ms,
        // slowing down toward the end.
        ValueAnimator anim = ValueAnimator.ofInt(1, mPickerHeight);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = mPickerView.getLayoutParams();
                // Each frame reassigns the layout params so the new height triggers a relayout.
                lp.height = (int) animation.getAnimatedValue();
                mPickerView.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isCollapsed = false;
                lock = false;

                // Once fully open, the picker is resynced to the model's selected rows.
                mPickerView.setSelectedRows(mModel.selectedRows);
            }
        });
        anim.start();
    }

    private void animToCollapse() {
        lock = true;

        // Shrinks from the last measured height, normally the one taken when expanding, down to 1.
        ValueAnimator anim = ValueAnimator.ofInt(mPickerView.getMeasuredHeight(), 1);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = mPickerView.getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                mPickerView.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after the height reaches 1 so the shrink stays visible. isCollapsed
                // flips only here, so a tap during the animation is dropped by lock rather than
                // reversing the animation.
                mPickerView.setVisibility(GONE);

                isCollapsed = true;
                lock = false;
            }
        });
        anim.start();
    }

}
