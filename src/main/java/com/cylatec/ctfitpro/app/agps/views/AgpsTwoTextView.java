/*
 * Builds a vertical, horizontally centred pair of text views: an 18sp value view added first, so
 * it sits on top, and a 12sp label filled once from the XML attributes. After construction only
 * the value changes, through setValue.
 */
package com.cylatec.ctfitpro.app.agps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value over its label. The label is the layout's android:text.
 */
public class AgpsTwoTextView extends LinearLayout {

    private final TextView mValueTv;

    public AgpsTwoTextView(Context context) {
        this(context, null);
    }

    public AgpsTwoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mValueTv = new TextView(context);
        mValueTv.setTextSize(18);
        addView(mValueTv);

        TextView labelTv = new TextView(context);
        labelTv.setTextSize(12);
        // Only android:text is read; with no attrs (the one-argument constructor) getText yields
        // null and the label stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        labelTv.setText(a.getText(0));
        a.recycle();
        addView(labelTv);
    }

    public void setValue(CharSequence value) {
        mValueTv.setText(value);
    }
}
