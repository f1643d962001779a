/*
 * Records a walking workout over six minutes of simulated time and stops it with a long press. It
 * then checks the stored track, the fragment on top and that no dialog is left showing. Because
 * the recorder's clock follows simulated time, the idles make the workout long enough to be saved
 * without the short-workout question.
 */
package com.cylatec.ctfitpro.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.agps.fragments.AGpsResultFragment;
import com.cylatec.ctfitpro.app.agps.models.AGpsSqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;

// the recorder is instrumented so that its clock (System.currentTimeMillis) follows the simulated time
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB", instrumentedPackages = "com.cylatec.ctfitpro.app.agps.models")
public class SportFragmentStopTest {

    /**
     * A six-minute workout is saved without asking and its result screen opens with the distance
     * walked.
     */
    @Test
    public void longWorkoutIsSavedAndShown() {
        SportScreen sport = new SportScreen();
        // Type 1 is walking. The two later fixes each add 300 m at 1.5 m/s, 600 m in all.
        sport.record(1);
        sport.move(0, 1.5f, 8);
        AppHost.idle(180_000);
        sport.move(300, 1.5f, 8);
        AppHost.idle(180_000);
        sport.move(300, 1.5f, 8);
        sport.holdToStop();

        ArrayList<AgpsTrack> saved = new AGpsSqlHelper(sport.main).listAllAGpsTrack(ShadowSystem.currentTimeMillis());
        assertEquals(1, saved.size());
        // The stored distance may differ from 600 m by at most 2 m; on screen it reads 0.60 km.
        assertEquals(600, saved.get(0).distance, 2);
        assertTrue(sport.top() instanceof AGpsResultFragment);
        assertFalse(AppHost.latestDialog().isShowing());
        assertNotNull(SportScreen.findText(sport.top().getView(), "0.60" + sport.main.getString(R.string.unit_km)));
    }
}
