/*
 * A horizontal row view that inflates its own layout and shows a value with a left title and a
 * detail with a right title. Every constructor funnels into initWithAttrs, which looks up the four
 * text views and then applies any title, value and detail attributes from XML through the same
 * public setters that code can call later. Each setter does nothing when its view was not found.
 */
package com.cylatec.ctfitpro.app.fragments.sleep;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;

public class SleepIntervalItem extends LinearLayout {

    private TextView                mSleepTotalTextView;
    private TextView                mTitleLeftTextView;
    private TextView                mTitleReightTextView;
    private TextView                mDetailTextView;

    public SleepIntervalItem(Context context) {
        super(context);
        initWithAttrs(context, null, 0);
    }

    public SleepIntervalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs, 0);
    }

    public SleepIntervalItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithAttrs(context, attrs, defStyle);
    }

    /**
     * Passes defStyleAttr on, but the attribute lookup uses 0 as the default style resource, so
     * defStyleRes is not consulted there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SleepIntervalItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(context, attrs, defStyleAttr);
    }

    private void initWithAttrs(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating into this view must happen before the lookups below, since the text views come
        // from the item layout.
        inflate(context, R.layout.item_sleep_interval, this);

        mSleepTotalTextView = (TextView) findViewById(R.id.sleepIntervalItem_textView_left);
        mDetailTextView = (TextView) findViewById(R.id.sleepIntervalItem_textView_right);
        mTitleLeftTextView = (TextView) findViewById(R.id.sleepIntervalItem_textView_left_tititle);
        mTitleReightTextView = (TextView) findViewById(R.id.sleepIntervalItem_textView_right_tititle);

        // Load attributes
        if(attrs != null) {
            // Only attributes actually present are applied, so absent ones leave the layout's own
            // text unchanged.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SleepIntervalItem, defStyle, 0);

            if (a.hasValue(R.styleable.SleepIntervalItem_title_left)) {
                setLeftTitle(a.getText(R.styleable.SleepIntervalItem_title_left));
            }
            if (a.hasValue(R.styleable.SleepIntervalItem_title_right)) {
                setReightTitle(a.getText(R.styleable.SleepIntervalItem_title_right));
            }
            if (a.hasValue(R.styleable.SleepIntervalItem_value)) {
                setValue(a.getText(R.styleable.SleepIntervalItem_value));
            }
            if (a.hasValue(R.styleable.SleepIntervalItem_detail)) {
                setDetail(a.getText(R.styleable.SleepIntervalItem_detail));
            }

            // Returns the typed array to the framework; it must not be read after this.
            a.recycle();
        }
    }

    /**
     * 设置睡眠总时长 带单位
     * @param text
     */
    public void setValue(CharSequence text){
        if(mSleepTotalTextView != null) {
            mSleepTotalTextView.setText(text);
        }
    }

    public void setLeftTitle(CharSequence text){
        if(mTitleLeftTextView != null) {
            mTitleLeftTextView.setText(text);
        }
    }

    public void setReightTitle(CharSequence text){
        if(mTitleReightTextView != null) {
            mTitleReightTextView.setText(text);
        }
    }

    public void setTitleLeftMargin(int left){
        if(mSleepTotalTextView != null) {
            // The cast assumes the text view's parent in the item layout is a FrameLayout, and the
            // margin is changed in place on the existing params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSleepTotalTextView.getLayoutParams();
            params.leftMargin = left;
        }
    }

    public void setDetail(CharSequence sampleTime){
        if(mDetailTextView != null){
            mDetailTextView.setText(sampleTime);
        }
    }

    public void setDetailDrawable(Drawable drawable) {
        if(mDetailTextView != null){
            if(drawable != null){
                // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
                // first; a null drawable removes the left icon.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            mDetailTextView.setCompoundDrawables(drawable, null, null ,null);
        }
    }

    public void setDetailRightMargin(int right){
        if(mDetailTextView != null) {
            // Relies on the same FrameLayout parent as the left margin setter.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDetailTextView.getLayoutParams();
            params.rightMargin = right;
        }
    }

}
