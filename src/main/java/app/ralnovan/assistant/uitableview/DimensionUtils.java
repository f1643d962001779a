/*
 * Converts density-independent pixels to whole pixels by multiplying by the display density and
 * rounding to the nearest integer.
 */
package app.ralnovan.assistant.uitableview;

import android.content.Context;

public class DimensionUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
