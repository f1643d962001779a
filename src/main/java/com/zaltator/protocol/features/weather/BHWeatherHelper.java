/*
 * Static mappings from weather server values to the small codes the watch shows: a condition id to
 * one of twelve types, and a wind bearing to one of eight compass points.
 */
package com.zaltator.protocol.features.weather;

/**
 * Converts server values to the watch's codes.
 */
public class BHWeatherHelper {
    private static final int TYPE_SUNNY = 0;
    private static final int TYPE_CLOUDY = 1;
    private static final int TYPE_OVERCAST = 2;
    private static final int TYPE_LIGHT_RAIN = 3;
    private static final int TYPE_MODERATE_RAIN = 4;
    private static final int TYPE_HEAVY_RAIN = 5;
    private static final int TYPE_SHOWER = 6;
    private static final int TYPE_SNOW = 7;
    private static final int TYPE_HAZE = 8;
    private static final int TYPE_SAND_STORM = 9;
    private static final int TYPE_THUNDER_STORM = 10;
    private static final int TYPE_UNKNOWN = 11;

    /**
     * OpenWeatherMap weather id to the watch's weather type, grouped like the app's weather icons.
     */
    static int convertWeatherId(int id) {
        // The checks run in order and the first hit wins; ids outside every group fall through to
        // TYPE_UNKNOWN.
        if (id == 800) return TYPE_SUNNY;
        if (id == 801 || id == 802) return TYPE_CLOUDY;
        if (id == 803 || id == 804) return TYPE_OVERCAST;
        if (id == 500 || id == 520 || (id >= 300 && id <= 321)) return TYPE_LIGHT_RAIN;
        if (id == 501) return TYPE_MODERATE_RAIN;
        if (id >= 502 && id <= 511) return TYPE_HEAVY_RAIN;
        if (id == 521 || id == 522 || id == 531) return TYPE_SHOWER;
        if (id >= 600 && id <= 622) return TYPE_SNOW;
        // Checked before the 700 to 799 haze range, so 761 gives sand storm while 741 gives haze.
        if (id == 731 || id == 751 || id == 761 || id == 771 || id == 781) return TYPE_SAND_STORM;
        if (id >= 700 && id < 800) return TYPE_HAZE;
        if (id >= 200 && id <= 232) return TYPE_THUNDER_STORM;
        return TYPE_UNKNOWN;
    }

    /**
     * Wind direction in degrees to one of 8 points: 0 north, 1 north-east, ... 7 north-west.
     */
    static int convertWeatherDeg(int degrees) {
        // Brings any int, negative ones too, into 0 to 359: -90 becomes 270.
        int deg = ((degrees % 360) + 360) % 360;
        // Rounds to the nearest 45-degree point with integer math: 270 gives (540+45)/90 = 6, 337
        // gives 7, and 338 gives 721/90 = 8, which % 8 wraps to north.
        return ((deg * 2 + 45) / 90) % 8;
    }
}
