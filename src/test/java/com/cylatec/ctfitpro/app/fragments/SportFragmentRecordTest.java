package com.cylatec.ctfitpro.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.agps.services.AGpsService;
import com.cylatec.ctfitpro.app.agps.views.AGpsMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class SportFragmentRecordTest {

    /**
     * Record, running: the service records in the foreground, the watch hears 06 81, and the
     * screen shows time, distance and speed from the fixes and full GPS bars for a 4 m accuracy.
     */
    @Test
    public void recordShowsTimeDistanceSpeedAndSignal() {
        SportScreen sport = new SportScreen();
        sport.record(0);

        AGpsService service = sport.gpsService();
        assertTrue(service.isTracking());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(sport.main.getText(R.string.exercise_running), sport.text(R.id.sport_type));
        AppHost.waitFor(() -> sport.host.watch.received.stream().anyMatch(f -> f[0] == 0x06 && f[1] == (byte) 0x81));

        sport.move(0, 2.5f, 4);
        sport.move(400, 2.5f, 4);
        sport.move(400, 2.5f, 4);
        sport.move(400, 2.5f, 4);
        assertEquals("1.20", sport.text(R.id.agps_tv_distance_value).toString());
        assertEquals(sport.main.getText(R.string.unit_km).toString(), sport.text(R.id.agps_tv_distance_unit).toString());
        assertEquals("9.00", sport.text(R.id.agps_tv_speed_value).toString());
        ImageView signal = (ImageView) ((AGpsMapView) sport.view(R.id.agps_mapView)).getChildAt(2);
        assertEquals(R.mipmap.agps_signal6, shadowOf(signal.getDrawable()).getCreatedFromResId());
        // counted from the start, 4 s ago (the host's window stays hidden, so the label itself does not tick)
        Chronometer time = sport.view(R.id.agps_tv_time_value);
        assertEquals(4, (SystemClock.elapsedRealtime() - time.getBase()) / 1000);
        assertFalse(shadowOf(service).isForegroundStopped());
        // no weather stored yet: the unknown icon and no temperature
        ImageView weather = sport.view(R.id.agps_iv_weatherIcon);
        assertEquals(R.mipmap.weather_unknown, shadowOf(weather.getDrawable()).getCreatedFromResId());
        assertFalse(sport.view(R.id.agps_tv_weatherTemp).isShown());
    }
}
