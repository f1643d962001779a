package com.cylatec.ctfitpro.app.agps.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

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

        long day = CalendarUtils.getStartOfDay(new Date(recorder.getStartTime())).getTime();
        ArrayList<AgpsTrack> tracks = helper.listAllAGpsTrack(day);
        assertNotNull(tracks);
        assertEquals(1, tracks.size());
        assertEquals(track.startTime, tracks.get(0).startTime);
        assertNull(helper.listAllAGpsTrack(day + 24 * 3600 * 1000L));
    }
}
