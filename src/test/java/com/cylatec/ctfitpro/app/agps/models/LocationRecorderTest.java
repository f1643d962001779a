/*
 * Exercises the location recorder with a plain android.app.Application in place of the app's own,
 * and reads results back through the SQLite helper. One test saves an empty track and looks it up
 * by day. The other feeds fixes along longitude 121 and checks the distances summed across two
 * tracks on one recorder.
 */
package com.cylatec.ctfitpro.app.agps.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationRecorderTest {

    /**
     * A recorded track is listed under the day the records screen selects (its start of day),
     * and not under the next day.
     */
    @Test
    public void savedTrackIsListedUnderItsDay() {
        Context context = RuntimeEnvironment.getApplication();
        LocationRecorder recorder = new LocationRecorder(context);
        recorder.setVoiceEnable(false);
        recorder.startTracking(1, false);
        recorder.finishTracking();
        AgpsTrack track = recorder.getCurrentTrack();
        AGpsSqlHelper helper = new AGpsSqlHelper(context);
        helper.insertAGpsTrack(track);

        // The day is the start of day of the track's start time. Adding 24 hours gives the next
        // day, where the list is null rather than empty.
        long day = CalendarUtils.getStartOfDay(new Date(recorder.getStartTime())).getTime();
        ArrayList<AgpsTrack> tracks = helper.listAllAGpsTrack(day);
        assertNotNull(tracks);
        assertEquals(1, tracks.size());
        assertEquals(track.startTime, tracks.get(0).startTime);
        assertNull(helper.listAllAGpsTrack(day + 24 * 3600 * 1000L));
    }

    /**
     * Fixes before a start are dropped, and each track sums only its own fixes: its first fix adds
     * nothing, however far it lies from the last fix of the track before.
     */
    @Test
    public void eachTrackSumsItsOwnFixes() {
        LocationRecorder recorder = new LocationRecorder(RuntimeEnvironment.getApplication());
        recorder.setVoiceEnable(false);
        recorder.addLocation(fix(30.0));
        recorder.startTracking(1, false);
        recorder.addLocation(fix(31.0));
        recorder.addLocation(fix(31.001));
        // 0.001° of latitude is about 111 m, since one degree is roughly 111 km; hence 110.9 ±
        // 0.1.
        assertEquals(110.9, recorder.getCurrentDistance(), 0.1);
        recorder.finishTracking();
        assertEquals(recorder.getCurrentDistance(), recorder.getCurrentTrack().distance, 0);

        // The same recorder starts a second track. The jump from 31.001° to 32.0°, about 111 km,
        // must not be added to it.
        recorder.startTracking(1, false);
        recorder.addLocation(fix(32.0));
        assertEquals(0, recorder.getCurrentDistance(), 0);
        recorder.addLocation(fix(32.002));
        // 0.002° ≈ 221.8 m, the only gap inside this track; both of its fixes are stored as its
        // points.
        assertEquals(221.8, recorder.getCurrentDistance(), 0.2);
        assertEquals(2, recorder.getCurrentTrack().trackPoints.size());
    }

    /**
     * Every fix shares one longitude, so the distance between two fixes depends on their latitudes
     * alone.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(121.0);
        return location;
    }
}
