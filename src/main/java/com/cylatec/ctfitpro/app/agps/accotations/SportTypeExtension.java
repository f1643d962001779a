/*
 * Maps an integer sport type to a drawable icon and a display name from app resources. Any value
 * other than 1, 3, 4 or 5 falls back to the running icon and name.
 */
package com.cylatec.ctfitpro.app.agps.accotations;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cylatec.ctfitpro.R;

public class SportTypeExtension {
    /**
     * Types 1 and 3 share the walking icon, while getAgpsSportName below gives them different
     * names (walking and hiking). An unlisted type such as 0 or 2 keeps the running icon loaded
     * before the switch.
     */
    public static Drawable getAgpsSportIcon(int agpsSportType, Context context) {
        Drawable agpsIcon = context.getDrawable(R.mipmap.ic_running);
        switch (agpsSportType) {
            case 1:
            case 3:
                agpsIcon = context.getDrawable(R.mipmap.ic_walking);
                break;
            case 4:
                agpsIcon = context.getDrawable(R.mipmap.ic_climbing);
                break;
            case 5:
                agpsIcon = context.getDrawable(R.mipmap.ic_biking);
                break;
        }
        return agpsIcon;
    }

    public static CharSequence getAgpsSportName(int agpsSportType, Context context) {
        // The running text is fetched first so that an unmatched type, for example 2, falls
        // through the switch and returns it.
        CharSequence sportName = context.getText(R.string.exercise_running);
        switch (agpsSportType) {
            case 3:
                sportName = context.getText(R.string.exercise_hiking);
                break;
            case 1:
                sportName = context.getText(R.string.exercise_walking);
                break;
            case 4:
                sportName = context.getText(R.string.exercise_climbing);
                break;
            case 5:
                sportName = context.getText(R.string.exercise_biking);
                break;
        }
        return sportName;
    }
}
