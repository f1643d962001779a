package com.cylatec.ctfitpro.app.util;

import android.content.Context;

import com.zaltator.protocol.manager.BHRingSet;
import com.cylatec.ctfitpro.R;

/**
 * Names of the watch's vibration types (0 to 7) as shown in the ring settings.
 */
public class BHAlarmUtils {

    /**
     * The name of the vibration type packed in ringSet; equal to that type's option string.
     */
    public static CharSequence parseVibrationTypeName(Context context, byte ringSet) {
        return vibrationTypeName(context, BHRingSet.getRingVibrateType(ringSet));
    }

    public static String[] getVibrationTypeOptions(Context context, int[] types) {
        String[] options = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            options[i] = vibrationTypeName(context, types[i]);
        }
        return options;
    }

    private static String vibrationTypeName(Context context, int type) {
        return context.getString(R.string.apputil_vibration_type_pattern, type + 1);
    }
}
