/*
 * Converts scaled pixels to pixels with the context's display metrics, so the result follows
 * screen density and the user's font size.
 */
package app.ralnovan.assistant.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
