package com.cylatec.ctfitpro.app.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Wheel picker with one column (component) per options array, side by side. The delegate hears
 * of every row the user scrolls to; setSelectedRows moves the wheels without telling it.
 */
public class UIPickerView extends LinearLayout {

    public interface DWPickerViewDelegate {
        void didSelectedRowInComponent(int row, int component);
    }

    private DWPickerViewDelegate mDelegate;

    public UIPickerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setDelegate(DWPickerViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Rebuilds the wheels, one per array, each starting at row 0.
     */
    public void setupOptionsArray(String[][] optionsArray) {
        removeAllViews();
        for (int i = 0; i < optionsArray.length; i++) {
            final int component = i;
            NumberPicker picker = new NumberPicker(getContext());
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(0);
            picker.setMaxValue(Math.max(0, optionsArray[i].length - 1));
            picker.setDisplayedValues(optionsArray[i].length > 0 ? optionsArray[i] : null);
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener((view, oldVal, newVal) -> {
                if (mDelegate != null) {
                    mDelegate.didSelectedRowInComponent(newVal, component);
                }
            });
            addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * rows[i] for wheel i, clamped to its range; extra entries on either side are ignored.
     */
    public void setSelectedRows(int[] rows) {
        int count = Math.min(rows.length, getChildCount());
        for (int i = 0; i < count; i++) {
            NumberPicker picker = (NumberPicker) getChildAt(i);
            picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), rows[i])));
        }
    }
}
