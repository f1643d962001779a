/*
 * Custom horizontal row that shows a title, a progress bar and a count. It is built by inflating a
 * layout into itself and then applying any XML attributes. The setters update the child views
 * directly and can be called at any time after construction.
 */
package com.cylatec.ctfitpro.app.fragments.exercise;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.assistant.ColorUtils;
import app.ralnovan.assistant.uitableview.DimensionUtils;

public class ExerciseStatisticItem extends LinearLayout {

    private TextView mTitleTextView, mCountTextView;
    private ProgressBar mProgressBar;

    private String mTimesUnit;

    public ExerciseStatisticItem(Context context) {
        super(context);
        initWithAttrs(context, null, 0);
    }

    public ExerciseStatisticItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs, 0);
    }

    public ExerciseStatisticItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(context, attrs, defStyleAttr);
    }

    private void initWithAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Prefix that setCount writes before the number.
        mTimesUnit = "x";
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 6dp top and bottom and 16dp at the sides.
        int padding2 = DimensionUtils.dp2px(context, 6);
        int padding16 = DimensionUtils.dp2px(context, 16);
        setPadding(padding16, padding2, padding16, padding2);
        // Inflating with this as parent attaches the layout's views to this row, so the lookups
        // below find them here.
        inflate(context, R.layout.view_sport_statistic_item, this);
        mTitleTextView = (TextView) findViewById(R.id.sportStatisticItem_tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.sportStatisticItem_progressBar);
        mCountTextView = (TextView) findViewById(R.id.sportStatisticItem_tv_count);
		/*
         * set custom property (indices into R.styleable.ExerciseStatisticItem)
		 */
        if (attrs != null) {
            // Attributes are read by their index in the styleable array: 3 is the title, 1 the
            // title color, 0 the title size in pixels, 4 the progress tint and 2 the progress
            // value.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ExerciseStatisticItem);
            if (arr.hasValue(3)) {
                CharSequence title = arr.getText(3);
                setTitle(title);
            }
            if (arr.hasValue(1)) {
                int color = arr.getColor(1, 0);
                setTitleTextColor(color);
            }
            if (arr.hasValue(0)) {
                int size = arr.getDimensionPixelSize(0, 0);
                // A size of 0 is skipped so the layout's own text size stays.
                if (size != 0) {
                    setTitleTextSize(size);
                }
            }
            if (arr.hasValue(4)) {
                ColorStateList colorStateList = arr.getColorStateList(4);
                setProgressBarTint(colorStateList);
            }

            // Progress is applied even when the attribute is absent, defaulting to 0.
            int progressValue = arr.getInt(2, 0);
            setProgress(progressValue);
            // The TypedArray must be recycled once read and not used afterwards.
            arr.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Size is taken as raw pixels, matching the value getDimensionPixelSize supplies in
     * initWithAttrs.
     */
    public void setTitleTextSize(int size){
        if (mTitleTextView != null)
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleTextColor(@ColorInt int color) {
        // A color of 0 is ignored, so this method cannot set the title to fully transparent.
        if (mTitleTextView != null && color != 0) {
            mTitleTextView.setTextColor(color);
        }
    }

    public void setCount(int count) {
        // Writes the unit before the number, e.g. a count of 5 shows as x5.
        mCountTextView.setText(StringUtils.format("%s%d", mTimesUnit, count));
    }

    public void setProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    public void setProgressBarTint(@ColorInt int tintColor) {
        // This overload is the one the list adapter uses, passing one resolved color that
        // ColorUtils.colors turns into the tint list.
        mProgressBar.setProgressTintList(ColorUtils.colors(tintColor));
    }

    public void setProgressBarTint(ColorStateList tint) {
        // A null tint leaves the current tint in place.
        if (mProgressBar != null && tint != null) {
            mProgressBar.setProgressTintList(tint);
        }
    }


}
