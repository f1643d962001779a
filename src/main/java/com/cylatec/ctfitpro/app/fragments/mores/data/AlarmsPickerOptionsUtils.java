/*
 * Builds picker option columns as strings of evenly stepped integers, which the ring repeat count
 * picker uses.
 */
package com.cylatec.ctfitpro.app.fragments.mores.data;

import java.util.ArrayList;
import java.util.List;

public class AlarmsPickerOptionsUtils {
    //生成指定范围和分度值的数组
    public static String[] createNumberOptions(int min, int max, int steps) {
        List<String> options = new ArrayList<>();
        // Both ends are included when reached, so (0, 31, 1) gives 32 entries, "0" to "31".
        for (int i = min; i <= max; i += steps) {
            options.add(Integer.toString(i));
        }
        return options.toArray(new String[options.size()]);
    }

    public static String[][] createRingRepeatCountOptions() {
        return new String[][]
                {createNumberOptions(0, 31, 1)};
    }
}
