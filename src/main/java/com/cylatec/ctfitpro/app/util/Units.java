/*
 * Groups unit labels by kind in nested classes. Each label comes from a string resource through
 * the given context, except the two temperature signs, which are fixed characters;
 * Distance.isImperial is shared mutable state.
 */
package com.cylatec.ctfitpro.app.util;

import android.content.Context;

import com.cylatec.ctfitpro.R;

/**
 * Unit labels shown next to values.
 */
public class Units {

    public static class Distance {
        /**
         * Written by SportFragment.refreshView from the device's unit setting; read everywhere a
         * distance or speed is converted.
         */
        public static boolean isImperial;

        /**
         * Every label is looked up on each call, so it follows the current locale's resources.
         */
        public static CharSequence km(Context context) {
            return context.getText(R.string.unit_km);
        }

        public static CharSequence mile(Context context) {
            return context.getText(R.string.unit_mile);
        }

        public static CharSequence m(Context context) {
            return context.getText(R.string.apputil_unit_m);
        }

        /**
         * Same resource as Speed.km_p_h, so both give identical text.
         */
        public static CharSequence kph(Context context) {
            return context.getText(R.string.unit_km_h);
        }

        public static CharSequence mph(Context context) {
            return context.getText(R.string.unit_mile_h);
        }
    }

    public static class Time {
        public static CharSequence minutes(Context context) {
            return context.getText(R.string.unit_minutes);
        }

        public static CharSequence h_m_s(Context context) {
            return context.getText(R.string.apputil_unit_h_m_s);
        }
    }

    public static class Speed {
        public static CharSequence km_p_h(Context context) {
            return context.getText(R.string.unit_km_h);
        }
    }

    public static CharSequence bpm(Context context) {
        return context.getText(R.string.unit_bpm);
    }

    public static CharSequence temperature() {
        // U+2103 is the single-character degree Celsius sign; U+2109 below is degree Fahrenheit.
        return "\u2103";
    }

    public static CharSequence fahrenheit() {
        return "\u2109";
    }

    /**
     * Degrees Celsius to whole degrees Fahrenheit, e.g. 25 gives "77".
     */
    public static CharSequence tempturnFahren(int celsius) {
        // Float arithmetic keeps 9/5 from truncating to 1; Math.round then rounds, e.g. 37 gives
        // 98.6 and so "99".
        return Integer.toString(Math.round(celsius * 9f / 5f + 32));
    }
}
