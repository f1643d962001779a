package com.cylatec.ctfitpro.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.agps.models.AGpsSqlHelper;

import app.ralnovan.assistant.actionsheet.ActionSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

// the recorder is instrumented so that its clock (System.currentTimeMillis) follows the simulated time
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB", instrumentedPackages = "com.cylatec.ctfitpro.app.agps.models")
public class SportFragmentShortStopTest {

    /**
     * A two-minute workout stopped by a long press: the 3-2-1 countdown ends it, the watch is told
     * (a second 06 81), and the sheet asks Save or Cancel; Cancel stores nothing.
     */
    @Test
    public void shortWorkoutAsksSaveOrCancel() {
        SportScreen sport = new SportScreen();
        sport.record(1);
        sport.move(0, 1.5f, 8);
        AppHost.idle(120_000);
        sport.move(300, 1.5f, 8);
        sport.holdToStop();

        assertFalse(sport.gpsService().isTracking());
        AppHost.waitFor(() -> sport.host.watch.received.stream().filter(f -> f[0] == 0x06 && f[1] == (byte) 0x81).count() == 2);
        Dialog sheet = AppHost.latestDialog();
        assertTrue(sheet instanceof ActionSheet && sheet.isShowing());
        assertNotNull(SportScreen.findText(sheet.getWindow().getDecorView(), sport.main.getString(R.string.agps_message_short_tracking)));
        SportScreen.tapInDialog(sheet, sport.main.getText(R.string.btn_cancel));
        assertNull(new AGpsSqlHelper(sport.main).listAllAGpsTrack(ShadowSystem.currentTimeMillis()));
        assertEquals("0.0", sport.text(R.id.agps_tv_distance_value).toString());
    }
}
