/*
 * performQueryWeather starts a background thread. The thread refreshes the stored location, builds
 * the request URL from it, fetches the answer and parses it with Gson. It then caches the
 * WeatherData in UserDefaults and broadcasts ACTION_WEATHER_CHANGED to the app's own package.
 * Location, city and weather all live in UserDefaults under WeatherInfo's keys, so a failed step
 * leaves the earlier values for the next read. The isQuerying flag drops a request while another
 * one is running.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.util.StringUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * Fetches the weather for the stored location (refreshed from the last known location when there
 * is one), caches it as WeatherData and sends ACTION_WEATHER_CHANGED.
 */
public class BHWeatherTask {
    /**
     * getIntentFilter builds its filter for this action.
     */
    public static final String ACTION_QUERY_WEATHER = "com.zaltator.protocol.features.weather.query.ACTION_QUERY_WEATHER";
    public static final String ACTION_WEATHER_CHANGED = "com.zaltator.protocol.features.weather.ACTION_WEATHER_CHANGED";

    /**
     * Weather server answering WeatherData JSON; latitude and longitude fill the two %s.
     */
    public static final String DEFAULT_WEATHER_URL = "http://weather.example/forecast?lat=%s&lon=%s";

    private final Context mContext;
    /**
     * volatile so the worker's reset in finally is seen by the next caller's check on another
     * thread.
     */
    private volatile boolean isQuerying = false;

    public BHWeatherTask(Context context) {
        // The application context is kept, so a task that lives past an activity does not keep
        // that activity alive.
        mContext = context.getApplicationContext();
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_QUERY_WEATHER);
    }

    public static IntentFilter getWeatherChangedFilter() {
        return new IntentFilter(ACTION_WEATHER_CHANGED);
    }

    public void performQueryWeather() {
        // A request during a running query is dropped, not queued.
        if (isQuerying) {
            return;
        }
        isQuerying = true;
        new Thread(() -> {
            try {
                queryWeather();
            } finally {
                // Cleared even when the query throws; otherwise no later query could ever start.
                isQuerying = false;
            }
        }).start();
    }

    private void queryWeather() {
        updateLocation();
        // The NaN defaults mark a location that was never stored. When updateLocation found no
        // fix, the earlier stored location is used.
        float latitude = UserDefaults.get(WeatherInfo.SHP_KEY_LOCATION_LATITUDE, Float.NaN, mContext);
        float longitude = UserDefaults.get(WeatherInfo.SHP_KEY_LOCATION_LONGITUDE, Float.NaN, mContext);
        if (Float.isNaN(latitude) || Float.isNaN(longitude)) {
            Logger.d("weather: no location yet");
            return;
        }
        String url = StringUtils.format(DEFAULT_WEATHER_URL, latitude, longitude);
        String json = NetUrlConnection.readJsonWithHttpUrl(url);
        // A null or empty body means the fetch failed, so the cache and the broadcast are skipped.
        if (json == null || json.length() == 0) {
            return;
        }
        WeatherData data;
        try {
            data = new Gson().fromJson(json, WeatherData.class);
        } catch (Exception e) {
            Logger.e("weather: invalid answer %s", json);
            return;
        }
        // Readers index into both row arrays, so an answer missing either one is not cached.
        if (data == null || data.hourly == null || data.daily == null) {
            return;
        }
        UserDefaults.putBean(mContext, WeatherInfo.SHP_KEY_NEW_DEVICE_WEATHER, data);
        // setPackage limits the broadcast to this app's receivers.
        mContext.sendBroadcast(new Intent(ACTION_WEATHER_CHANGED).setPackage(mContext.getPackageName()));
    }

    /**
     * Stores the newest last known location and its city. Without permission or fix the stored
     * values stay.
     */
    private void updateLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix by time wins across them.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Thrown without location permission; the stored values stay.
            return;
        }
        if (best == null) {
            return;
        }
        // Stored as float, which keeps about seven significant digits of each coordinate.
        UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_LATITUDE, (float) best.getLatitude(), mContext);
        UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_LONGITUDE, (float) best.getLongitude(), mContext);
        // The Geocoder lookup may fail without network or service. The coordinates are already
        // saved by then, and the old city stays.
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_CITY, addresses.get(0).getLocality(), mContext);
            }
        } catch (Exception e) {
            Logger.d("weather: no city for the location");
        }
    }
}
