package com.cylatec.ctfitpro.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.agps.accotations.SportTypeExtension;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.widget.ViewPagerExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class SportFragmentWatchTest {

    /**
     * The watch asks for GPS (8C: open, walking) while Home shows: the Sport tab comes up, in the
     * tab bar too, with the confirm sheet; the watch's cancel closes it. Asked again and confirmed, the app answers
     * 0C 00 (open) and records walking without the type dialog; the watch's stop (86 81) is
     * answered with 0C 00 .. 01 and ends the workout.
     */
    @Test
    public void watchStartsCancelsAndStopsWorkout() {
        SportScreen sport = new SportScreen();
        sport.tab(2);
        sport.push(0x8C, 0x00, 0, 1);
        ViewPagerExt tabs = SportScreen.find(sport.main.getWindow().getDecorView(), ViewPagerExt.class);
        assertEquals(1, tabs.getCurrentItem());
        Dialog sheet = AppHost.latestDialog();
        assertNotNull(SportScreen.findText(sheet.getWindow().getDecorView(), sport.main.getString(R.string.agps_message_confirm_to_start_gps)));
        sport.push(0x8C, 0x00, 2, 0);
        assertFalse(sheet.isShowing());
        // The tab bar followed the pager to Sport, so Home is a tap away again.
        assertEquals(1, SportScreen.find(sport.main.getWindow().getDecorView(), TabBar.class).getCurrentSelectedPosition());
        sport.tab(2);
        assertEquals(2, tabs.getCurrentItem());

        sport.push(0x8C, 0x00, 0, 1);
        sheet = AppHost.latestDialog();
        SportScreen.tapInDialog(sheet, sport.main.getText(R.string.btn_sure));
        AppHost.idle(2100);
        assertTrue(sport.gpsService().isTracking());
        assertEquals(sheet, AppHost.latestDialog());
        assertEquals(SportTypeExtension.getAgpsSportName(1, sport.main).toString(), sport.text(R.id.sport_type).toString());
        AppHost.waitFor(() -> sport.watchReceived(0x0C, 0x00, 0x81, 0x01, 0x00));

        sport.push(0x86, 0x01, 0);
        assertFalse(sport.gpsService().isTracking());
        AppHost.waitFor(() -> sport.watchReceived(0x0C, 0x00, 0x81, 0x01, 0x01));
        assertEquals(0, SportFragment.flag);
    }
}
