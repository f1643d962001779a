package com.cylatec.ctfitpro.app.agps.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AgpsResultDataTest {

    /**
     * Fastest point 18 km/h, slowest 9 km/h, "average" their midpoint 13.5 km/h.
     */
    @Test
    public void pacesAreMinutesAndSecondsPerKm() {
        AgpsTrack track = new AgpsTrack(1);
        for (double speed : new double[]{5, 2.5}) {
            AgpsTrackPoint point = new AgpsTrackPoint();
            point.speed = speed;
            track.addPoint(point);
        }
        AgpsResultData data = new AgpsResultData(track);
        assertEquals("3'20\"", data.maxPaceFormat());
        assertEquals("4'27\"", data.avgPaceFormat());
        assertEquals("6'40\"", data.minPaceFormat());
    }

    /** A start at near standstill (0.3 m/s or less) leaves the slowest pace to the moving points. */
    @Test
    public void standstillStartDoesNotSetTheSlowestPace() {
        AgpsTrack track = new AgpsTrack(1);
        for (double speed : new double[]{0.2, 5, 2.5}) {
            AgpsTrackPoint point = new AgpsTrackPoint();
            point.speed = speed;
            track.addPoint(point);
        }
        assertEquals("6'40\"", new AgpsResultData(track).minPaceFormat());
    }
}
