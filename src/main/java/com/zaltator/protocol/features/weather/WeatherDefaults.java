package com.zaltator.protocol.features.weather;

import android.content.Context;

import com.zaltator.protocol.UserDefaults;

/**
 * Current-hour values of the cached weather, or the given default when there is no fresh cache.
 */
public class WeatherDefaults {

    /** OpenWeatherMap weather id of the current hour. */
    public static int weatherId(int defaultValue, Context context) {
        int[] hour = currentHour(context);
        return hour == null ? defaultValue : hour[0];
    }

    /** Temperature of the current hour in °C. */
    public static int weatherTemp(int defaultValue, Context context) {
        int[] hour = currentHour(context);
        return hour == null ? defaultValue : hour[1];
    }

    private static int[] currentHour(Context context) {
        WeatherData data = (WeatherData) UserDefaults.getBean(context, WeatherInfo.SHP_KEY_NEW_DEVICE_WEATHER);
        if (data == null || data.hourly == null) {
            return null;
        }
        // Same rounding as WeatherInfo.
        int index = Math.round((System.currentTimeMillis() / 1000 - data.hourly_ts) / 3600f);
        if (index < 0 || index >= data.hourly.length || data.hourly[index].length < 2) {
            return null;
        }
        return data.hourly[index];
    }
}
