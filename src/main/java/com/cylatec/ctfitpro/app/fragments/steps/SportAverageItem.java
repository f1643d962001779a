/*
 * Compound view that inflates a layout into itself as a vertical LinearLayout and offers setters
 * for an icon background, a value text and a total text. Both constructors run initWithAttrs,
 * which finds the child views and, when XML attributes are given, applies them through those same
 * setters.
 */
package com.cylatec.ctfitpro.app.fragments.steps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;

public class SportAverageItem extends LinearLayout {
    private ImageView mTitleTextView;
    private TextView mValueTextView;
    private TextView mTotalTextView;

    public SportAverageItem(Context context) {
        super(context);
        initWithAttrs(context, null);
    }

    public SportAverageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs);
    }

    private void initWithAttrs(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.item_sport_average, this);
        mTitleTextView = (ImageView) findViewById(R.id.sportAverageItem_textView_title);
        mValueTextView = (TextView) findViewById(R.id.sportAverageItem_textView_average);
        mTotalTextView = (TextView) findViewById(R.id.sportAverageItem_textView_total);

        // With no attrs, as from the code-only constructor, the children keep whatever the layout
        // gives them. Indexes 0, 1 and 2 pick the drawable, the total and the value by position in
        // the styleable array, so they must follow its attribute order. recycle returns the
        // TypedArray once it has been read.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SportAverageItem);
            setTitleDrawable(ta.getDrawable(0));
            setValue(ta.getString(2));
            setTotal(ta.getString(1));
            ta.recycle();
        }
    }

    public void setTitle(CharSequence title) {
    }

    public void setTitleDrawable(Drawable drawable) {
        mTitleTextView.setBackground(drawable);
    }

    public void setValue(String value) {
        if (mValueTextView != null) {
            mValueTextView.setText(value);
        }
    }

    public void hideTotalTV() {
        if (mTotalTextView != null) {
            mTotalTextView.setVisibility(View.GONE);
        }
    }

    public void setTotal(String total) {
        if (mTotalTextView != null) {
            mTotalTextView.setText(total);
        }
    }
}
