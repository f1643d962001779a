package com.zaltator.protocol.features.weather;

import java.io.Serializable;

/**
 * Weather as the server sends it (JSON with these field names) and as it is cached under
 * SHP_KEY_NEW_DEVICE_WEATHER. hourly_ts and daily_ts are epoch seconds of the first row.
 * hourly rows (at least 24): weather id, temperature °C, pressure hPa, humidity %, UV index,
 * wind speed, wind degrees. daily rows (at least 17, today first): max °C, min °C, weather id,
 * humidity %, sunrise and sunset in minutes of the day. Weather ids use the OpenWeatherMap codes.
 */
public class WeatherData implements Serializable {
    private static final long serialVersionUID = 1L;

    public long hourly_ts;
    public long daily_ts;
    public int[][] hourly;
    public int[][] daily;
}
