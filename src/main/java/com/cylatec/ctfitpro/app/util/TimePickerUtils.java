package com.cylatec.ctfitpro.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Workaround for a spinner TimePicker whose wheels stay blank until they are touched.
 */
public class TimePickerUtils {

    /**
     * Sets every inner wheel to its own value again. That rebuilds the wheel's visible values
     * without notifying any listener, so the picker's time is unchanged.
     */
    public static void fixNotDisplayBug(TimePicker timePicker) {
        refreshWheels(timePicker);
    }

    private static void refreshWheels(View view) {
        if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            picker.setValue(picker.getValue());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshWheels(group.getChildAt(i));
            }
        }
    }
}
