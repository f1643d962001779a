/*
 * Exercises the More tab's device rows against a FakeWatch that advertises NAME. Each test builds
 * a host, opens the More tab with or without a connection, taps rows through the UserTaps helpers,
 * and checks dialogs, toasts, the table's first row and the command frames the watch received.
 * tearDown disconnects the binder, which is reached through getInstance and so outlives each test,
 * and then shuts the watch down.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.dialogView;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.find;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.rows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.shows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tab;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tap;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tapRow;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.SettingFragment;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHUartBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.uitableview.UITableView;

/** The More tab's device rows: search and connect, model, unbind, find device, factory reset. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * NAME is both the name the watch advertises and the text the tests look for in rows and list
     * items.
     */
    private static final String NAME = "Z37_4455";
    private AppHost host;
    private MainActivity main;
    private UITableView table;

    /**
     * Sets host, main and table, which every test reads afterwards. If connected is false the
     * watch is left unconnected, so search and offline cases can start from nothing bound.
     */
    private void openMoreTab(boolean connected) {
        host = new AppHost("C0:11:22:33:44:55", NAME, true);
        main = host.startAsNewUser().get();
        if (connected) {
            host.connectWatch();
        }
        // Tab index 4 is the More tab, and its first UITableView is the table that tapRow and rows
        // work on.
        ASFragment more = tab(main, 4);
        table = find(more.getView(), UITableView.class).get(0);
    }

    @After
    public void tearDown() {
        // Runs before the watch shuts down, and the short idle lets the disconnect settle first.
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    /**
     * Frame bytes are signed, so both are masked before the compare. Without the mask, 0x83 is
     * -125 as a byte and would never equal the int 0x83.
     */
    private boolean watchGot(int cmd, int ext) {
        return host.watch.received.stream().anyMatch(f -> (f[0] & 0xFF) == cmd && (f[1] & 0xFF) == ext);
    }

    @Test
    public void searchListsTheWatchAndConnectingNamesTheRow() {
        openMoreTab(false);
        // Location is reported as enabled, and the watch starts advertising at -60 before the
        // search screen opens.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        host.watch.advertise(-60);
        tapRow(table, main.getString(R.string.setting_more_add_device));
        // The idle lets the search fragment's transaction finish before top(main) is read.
        AppHost.idle(400);
        ASFragment search = top(main);
        assertTrue(search instanceof SearchFragment);
        ListView list = find(search.getView(), ListView.class).get(0);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        assertTrue(shows(item, NAME));
        ImageView signal = item.findViewById(R.id.item_rssiImageView);
        // The item's signal icon must be the one the list picks for the -60 advertisement.
        assertEquals(R.mipmap.ic_signal_1, shadowOf(signal.getDrawable()).getCreatedFromResId());

        // Pull to refresh scans again; the watch stays one row.
        ((SwipeRefreshLayout.OnRefreshListener) search).onRefresh();
        // The refresh indicator must be on right after onRefresh is called directly on the
        // fragment.
        assertTrue(find(search.getView(), SwipeRefreshLayout.class).get(0).isRefreshing());
        AppHost.idle(200);
        // The rescan finds the same watch again, and the list must still hold one entry rather
        // than a duplicate.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(item, 0, 0);
        AppHost.waitFor(() -> BHUartBinder.getInstance().isConnected());
        AppHost.idle(300);
        // "Connecting" was shown while the link came up, and is gone now.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(main.getString(R.string.device_connecting), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.device_connected)));
        // After connecting, the search screen is gone and the first table row now carries the
        // watch's name.
        assertTrue(top(main) instanceof SettingFragment);
        assertTrue(shows(rows(table).get(0), NAME));
    }

    @Test
    public void deviceRowShowsTheModel() {
        openMoreTab(true);
        // Until the watch's model is read the row only says "loading".
        AppHost.waitFor(() -> ProtocolUtils.isObtainModel);
        tapRow(table, NAME);
        // The model read from the watch appears as the toast text when the device row is tapped.
        assertTrue(ShadowToast.showedToast("Z37AB"));
    }

    @Test
    public void unbindAfterConfirmResetsTheRow() {
        openMoreTab(true);
        tapRow(table, main.getString(R.string.device_unbind));
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertFalse(BHUartBinder.getInstance().isConnected());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.device_unbind_success)));
        // With no device bound, the first row falls back to the add-device label.
        assertTrue(shows(rows(table).get(0), main.getString(R.string.setting_more_add_device)));
    }

    @Test
    public void findDeviceReachesTheWatch() {
        openMoreTab(true);
        tapRow(table, main.getString(R.string.setting_more_find_device));
        AppHost.waitFor(() -> watchGot(0x06, 0x83));
        // OK in the find-device dialog must close it.
        tap(dialogView(), main.getString(R.string.btn_OK));
        assertFalse(AppHost.latestDialog().isShowing());
    }

    @Test
    public void factoryResetAfterConfirm() {
        openMoreTab(true);
        tapRow(table, main.getString(R.string.device_restore_factory));
        // Nothing is sent before the confirm button, so the dialog alone must not reset the watch.
        assertFalse(watchGot(0x07, 0x82));
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> watchGot(0x07, 0x82));
        // The reset is bit 14 of the test-command word.
        byte[] frame = host.watch.received.stream().filter(f -> f[0] == 0x07).findFirst().get();
        // Bytes 4 and 5 are read little-endian. 0x4000 is 1 << 14, so byte 4 must be 0x00 and byte
        // 5 must be 0x40.
        assertEquals(0x4000, (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8);
        assertTrue(ShadowToast.showedToast("Factory Settings restored successfully."));
    }
}
