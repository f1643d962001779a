/*
 * Starts the app with its own Z37 FakeWatch advertising next to a second watch named Band_4458,
 * and opens the add-device screen from the More tab. It reads the search screen's ListView. After
 * the first entry appears, it idles a further second so a late stranger result would have time to
 * show. It then expects exactly one row, the Z37 watch.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.ListView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user adds a watch from the More tab: the search screen lists only the watches whose
 * advertised name passes BHFilterManager's filter.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSearchTest {

    @Test
    public void searchListsOnlyWatchesTheFilterAccepts() {
        AppHost host = new AppHost("C0:11:22:33:44:57", "Z37_4457", true);
        FakeWatch stranger = new FakeWatch("C0:11:22:33:44:58", "Band_4458");
        // The location service is reported on before the search screen opens.
        shadowOf(host.app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // The stranger has the stronger signal, -40 against -60, so it cannot be dropped for being
        // weaker.
        stranger.advertise(-40);
        host.watch.advertise(-60);
        MainActivity main = host.startAsNewUser().get();
        new MoreTabUser(main).tapRow(main.getText(R.string.setting_more_add_device));
        ListView list = UserTaps.find(UserTaps.top(main).getView(), ListView.class).get(0);
        AppHost.waitFor(() -> list.getCount() > 0);
        // Extra time after the first row so a second entry would have appeared by the count check.
        AppHost.idle(1000);

        assertEquals(1, list.getCount());
        assertEquals("Z37_4457", ((ExtendedBluetoothDevice) list.getItemAtPosition(0)).name);
        stranger.shutdown();
        host.watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }
}
