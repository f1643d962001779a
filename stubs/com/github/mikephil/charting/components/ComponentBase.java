// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    /** In dp. */
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        // Stored as given in dp; MPAndroidChart clamps it to 6..24 dp and stores pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /** Labels use the default typeface. */
    public Typeface getTypeface() {
        return null;
    }
}
