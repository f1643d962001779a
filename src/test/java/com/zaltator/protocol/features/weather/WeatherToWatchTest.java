/*
 * Starts the app through AppHost with a connected FakeWatch and gives Robolectric's
 * LocationManager shadow a GPS last-known fix. It then triggers a query by broadcasting
 * ACTION_QUERY_WEATHER. Once the watch has received the last packet of the 08 01 write, it joins
 * the payloads of all cmd 08 packets and compares them with WeatherInfo's bytes, so the frame
 * reaching the watch matches what BHWeatherTaskTest checks in detail.
 */
package com.zaltator.protocol.features.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.core.BHUartBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import localserver.LocalWebServer;

/**
 * With the watch connected, a weather query fetches the weather for the phone's location and
 * the weather frame (08 01) goes to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherToWatchTest {
    private AppHost host;

    @After
    public void tearDown() {
        // Disconnects first, idles, then shuts the watch down, which drops any link still open and
        // stops the watch's executor threads.
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    @Test
    public void weatherForThePhonesLocationIsWrittenToTheWatch() throws Exception {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        host.startAsNewUser();
        host.connectWatch();
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.25);
        here.setLongitude(16.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try (LocalWebServer server = new LocalWebServer()) {
            server.serve("/forecast", BHWeatherTaskTest.weatherJson());
            host.app.sendBroadcast(new Intent(BHWeatherTask.ACTION_QUERY_WEATHER));
            // FakeWatch records the app's writes; ext 0x81 is 0x01 with bit 7, which marks the
            // last packet of a multi-packet write.
            AppHost.waitFor(() -> host.watch.received.stream().anyMatch(f -> f[0] == 0x08 && f[1] == (byte) 0x81));
            // The coordinates come from the shadowed last-known location, not from stored
            // settings.
            assertEquals("lat=48.25&lon=16.5", server.queries.get("/forecast"));
        }
        // Each packet starts with a 4-byte [cmd][ext][count][index] header. Skipping it and
        // appending in arrival order rebuilds the payload, and every cmd 08 packet is included
        // whatever its ext.
        for (byte[] packet : host.watch.received) {
            if (packet[0] == 0x08) {
                frame.write(packet, 4, packet.length - 4);
            }
        }
        byte[] weather = frame.toByteArray();
        assertArrayEquals(new WeatherInfo(host.app).getDataBytes(), weather);
        // Offset 25 is the first hourly row's 20, the same field BHWeatherTaskTest checks.
        assertEquals(20, weather[25]);                   // current temperature
    }
}
