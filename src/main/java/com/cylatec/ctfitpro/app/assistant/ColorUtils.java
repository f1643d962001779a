/*
 * Builds ColorStateList objects, either one color for every state or one color while a view is
 * selected and another otherwise.
 */
package com.cylatec.ctfitpro.app.assistant;

import android.content.res.ColorStateList;

public class ColorUtils {
    public static ColorStateList colors(int color) {
        ColorStateList list = new ColorStateList(new int[][]{
                {0}
        }, new int[]{color});

        return list;
    }

    public static ColorStateList colors(int colorNormal, int colorSelected) {

        // Specs are tried in order and the first match wins, so selected must come before the
        // catch-all.
        ColorStateList list = new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {0}
        }, new int[]{colorSelected, colorNormal});

        return list;
    }
}
