/*
 * Checks that picking a map source on the settings page is stored and that the Sport tab then
 * builds a new map view. The map wrapper is captured before settings open and compared by identity
 * after the return.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.agps.data.AGpsMapSource;
import com.cylatec.ctfitpro.app.agps.models.AGpsUserDefaults;
import com.cylatec.ctfitpro.app.agps.views.AGpsMapView;
import com.cylatec.ctfitpro.app.agps.views.MapViewCompat;
import com.cylatec.ctfitpro.app.fragments.SportScreen;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class AGpsSettingsFragmentTest {

    /**
     * The gear opens the map sources with Google chosen; tapping GaoDe stores it, and back on the
     * Sport tab the map is made anew for it.
     */
    @Test
    public void mapSourceIsChosenAndStored() {
        SportScreen sport = new SportScreen();
        // Kept only for the identity check at the end, which passes once any other wrapper object
        // has replaced this one.
        MapViewCompat oldMap = ((AGpsMapView) sport.view(R.id.agps_mapView)).getMapViewCompat();
        sport.view(R.id.agps_btn_settings).performClick();
        AppHost.idle(500);
        assertEquals(AGpsMapSource.GOOGLE_MAP, AGpsUserDefaults.getMapSource(sport.main));

        View gaoDe = SportScreen.findText(sport.top().getView(), sport.main.getString(R.string.all_GaoDe_Map));
        while (!(gaoDe instanceof UITableViewCell)) gaoDe = (View) gaoDe.getParent();
        gaoDe.performClick();
        AppHost.idle(100);
        assertEquals(AGpsMapSource.GAODE_MAP, AGpsUserDefaults.getMapSource(sport.main));
        sport.main.onBackPressed();
        // The return to Sport is given over a second of simulated time before the wrapper is read
        // again.
        AppHost.idle(1100);
        assertNotSame(oldMap, ((AGpsMapView) sport.view(R.id.agps_mapView)).getMapViewCompat());
    }
}
