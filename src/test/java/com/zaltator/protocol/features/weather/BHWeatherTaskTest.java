/*
 * Serves forecast JSON from a LocalWebServer and stores a latitude, longitude and city in
 * UserDefaults. It then runs BHWeatherTask.performQueryWeather and waits for its broadcast. After
 * that it checks the query string, the action and filter of the broadcast, the WeatherData saved
 * under SHP_KEY_NEW_DEVICE_WEATHER, and the byte layout WeatherInfo builds from it for the watch.
 * weatherJson is shared with WeatherToWatchTest.
 */
package com.zaltator.protocol.features.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zaltator.protocol.UserDefaults;

import localserver.LocalWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BHWeatherTaskTest {

    /**
     * Timestamps are epoch seconds, 600 s and 3600 s before now. The 24 hourly rows have
     * temperatures 20 + i % 3 (cycling 20, 21, 22) and pressure 1013. Each of the 17 daily rows
     * has max 25, min 15 and code 800, with 360 and 1110 as minutes of the day (06:00 and 18:30),
     * as the sunrise and sunset checks show.
     */
    static String weatherJson() {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder json = new StringBuilder("{\"hourly_ts\":" + (now - 600) + ",\"daily_ts\":" + (now - 3600) + ",\"hourly\":[");
        for (int i = 0; i < 24; i++) {
            json.append(i > 0 ? "," : "").append("[500,").append(20 + i % 3).append(",1013,60,3,4,90]");
        }
        json.append("],\"daily\":[");
        for (int i = 0; i < 17; i++) {
            json.append(i > 0 ? "," : "").append("[25,15,800,55,360,1110]");
        }
        return json.append("]}").toString();
    }

    @Test
    public void servedWeatherBecomesTheWatchFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalWebServer server = new LocalWebServer()) {
            server.serve("/forecast", weatherJson());
            UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_LATITUDE, 22.5f, app);
            UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_LONGITUDE, 114.0f, app);
            UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_CITY, "Shenzhen", app);

            new BHWeatherTask(app).performQueryWeather();
            // Polls up to 250 times at 20 ms (about 5 s). Each pass idles the main looper so work
            // posted to it runs, and the loop stops as soon as any broadcast is recorded.
            for (int i = 0; i < 250 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("lat=22.5&lon=114.0", server.queries.get("/forecast"));
        }
        Intent changed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(BHWeatherTask.ACTION_WEATHER_CHANGED, changed.getAction());
        assertTrue(BHWeatherTask.getWeatherChangedFilter().hasAction(changed.getAction()));
        WeatherData data = (WeatherData) UserDefaults.getBean(app, WeatherInfo.SHP_KEY_NEW_DEVICE_WEATHER);
        assertNotNull(data);
        assertEquals(24, data.hourly.length);

        byte[] frame = new WeatherInfo(app).getDataBytes();
        // 40 header bytes, 24 hourly entries of 8 bytes and 15 daily entries of 4 bytes make 292,
        // so only 15 of the 17 served days appear.
        assertEquals(40 + 24 * 8 + 15 * 4, frame.length);
        // "Shenzhen" has 8 characters.
        assertEquals(8, frame[5]);                       // city name length
        assertEquals(3, frame[24]);                      // 500 light rain
        assertEquals(20, frame[25]);                     // current temperature
        assertEquals(25, frame[26]);                     // today's max
        assertEquals(15, frame[27]);                     // today's min
        assertEquals(2, frame[29]);                      // wind from 90° = east
        assertEquals(1013, (frame[32] & 0xFF) | (frame[33] & 0xFF) << 8);
        assertEquals(6, frame[34]);                      // sunrise 06:00
        assertEquals(18, frame[36]);                     // sunset 18:30
        assertEquals(30, frame[37]);
        // Hourly entry i starts at 40 + 8i with temperature at +1 and an LE pressure short at +4
        // and +5; the second hour's 21 is 20 + 1 % 3.
        assertEquals(21, frame[40 + 8 + 1]);             // second hour's temperature
        assertEquals(1013, (frame[40 + 8 + 4] & 0xFF) | (frame[40 + 8 + 5] & 0xFF) << 8);
        assertEquals(0, frame[40 + 24 * 8 + 2]);         // tomorrow: 800 sunny
    }

}
