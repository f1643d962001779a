package com.cylatec.ctfitpro.app.fragments.mores.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.UserDefaults;
import com.cylatec.ctfitpro.app.fragments.SettingFragment;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.managers.BHFilterManager;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.dfu.DfuService;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import localserver.LocalWebServer;
import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * More → update firmware: the version check against the served JSON (failed, newest, newer), the
 * served zip downloaded, the watch asked into DFU mode, its bootloader found and the Nordic DFU
 * service started; an aborted transfer starts it again. A long press picks a local file instead.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeFragmentTest {
    private static final String CHECK = "/ota2/test/check.php";

    private AppHost host;

    @After
    public void upgradeOver() {
        BHDataManager.isFirmwareUpgrade = false;
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    /** Waits for the watch's 07 82 (enter DFU mode) and answers it with success. */
    private static void answerDfuOpen(FakeWatch watch) {
        AppHost.waitFor(() -> watch.received.stream().anyMatch(f -> f[0] == 0x07 && f[1] == (byte) 0x82));
        watch.push(0x07, 0x82, new byte[]{0x00});
    }

    /** The bootloader the watch turns into, advertising the name the app scans for. */
    private static FakeWatch bootloaderOf(AppHost host) {
        String name = BHFilterManager.getInstance().getDfuTargetName(
                BHDataManager.getInstance().deviceInfoExtension.getDeviceName(), host.watch.device.getAddress());
        FakeWatch bootloader = new FakeWatch("C0:11:22:33:44:56", name);
        bootloader.advertise(-40);
        return bootloader;
    }

    /** The next start of the DFU service, passing over the app's other service starts. */
    private static Intent nextDfuStart(AppHost host) {
        Intent[] started = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent next; (next = shadowOf(host.app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(DfuService.class.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Starts the app, connects the watch and opens the More tab once the watch is idle. */
    public static MoreTabUser moreTabConnected(AppHost host) {
        MainActivity main = host.startAsNewUser().get();
        host.connectWatch();
        AppHost.waitFor(() -> ProtocolUtils.isObtainModel);
        MoreTabUser user = new MoreTabUser(main);
        // The app reads the watch again after start; the user waits until it has been idle a while.
        long[] busy = {System.currentTimeMillis()};
        AppHost.waitFor(() -> {
            if (BHUartBinder.getInstance().isSyncingData()) {
                busy[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - busy[0] > 2000;
        });
        return user;
    }

    @Test
    public void newerServedFirmwareIsDownloadedAndFlashedThroughDfu() throws Exception {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        MoreTabUser user = moreTabConnected(host);
        byte[] zip = new byte[50_000];
        new Random(3).nextBytes(zip);
        try (LocalWebServer server = new LocalWebServer()) {
            // No answer from the server: the check fails.
            user.tapRow(user.main.getString(R.string.setting_more_update_firmware));
            AppHost.waitFor(() -> user.main.getString(R.string.device_upgrade_checking_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The watch runs build 1: the same build served is "newest".
            server.serve(CHECK, "{\"FileName\":\"Z37_1.zip\",\"Build\":\"1\",\"FileURL\":\"http://vendor.example/bin/Z37_1.zip\"}");
            user.tapRow(user.main.getString(R.string.setting_more_update_firmware));
            AppHost.waitFor(() -> user.main.getString(R.string.device_upgrade_newest).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("devicemodel=Z37AB&ver=1&did=C0:11:22:33:44:55", server.queries.get(CHECK));

            server.serve(CHECK, "{\"FileName\":\"Z37_2.zip\",\"Build\":\"2\",\"FileURL\":\"http://vendor.example/bin/Z37_2.zip\"}");
            server.serve("/bin/Z37_2.zip", 200, zip);
            user.tapRow(user.main.getString(R.string.setting_more_update_firmware));
            AppHost.waitFor(() -> !(AppHost.latestDialog() instanceof ProgressDialog) && AppHost.latestDialog().isShowing());
            ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            answerDfuOpen(host.watch);
        }
        assertTrue(user.top() instanceof FirmwareUpgradeFragment);
        FakeWatch bootloader = bootloaderOf(host);
        Intent dfu = nextDfuStart(host);
        String zipPath = dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH);
        assertEquals(bootloader.device.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(new File(host.app.getFilesDir(), "firmware/Z37_2.zip").getPath(), zipPath);
        assertArrayEquals(zip, Files.readAllBytes(new File(zipPath).toPath()));

        // The transfer is aborted: the same file is sent again.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_ABORTED)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, bootloader.device.getAddress()));
        assertEquals(zipPath, nextDfuStart(host).getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        // The transfer fails: the page goes back, and the stored flag stays for the search screen.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, bootloader.device.getAddress()));
        AppHost.waitFor(() -> !(user.top() instanceof FirmwareUpgradeFragment));
        assertTrue(UserDefaults.isFirmwareUpgrade(host.app));
    }

    @Test
    public void longPressPicksALocalFirmwareFileForDfu() throws Exception {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        MoreTabUser user = moreTabConnected(host);
        File local = new File(host.app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Firmware/Z37_3.zip");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[]{1, 2, 3});

        user.longPressRow(user.main.getString(R.string.setting_more_update_firmware));
        AppHost.waitFor(() -> AppHost.latestDialog() instanceof SettingFragment.FileSelectedDialog);
        ListView files = AppHost.latestDialog().findViewById(R.id.selectFile_listView);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        answerDfuOpen(host.watch);
        FakeWatch bootloader = bootloaderOf(host);
        Intent dfu = nextDfuStart(host);
        assertEquals(local.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(bootloader.device.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }
}
