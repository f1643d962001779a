/*
 * Drives AncsService against a FakeWatch through AppHost and checks the text payloads of the
 * frames the watch records. Each test starts from a connected watch whose sync has finished and
 * whose record is cleared, so only frames the test causes are counted.
 */
package app.ralnovan.ancs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Phone notifications and calls, as AncsService sees them, reach the watch as 09 8x frames
 * through BHUartService.
 */
@RunWith(RobolectricTestRunner.class)
public class AncsServiceTest {
    private AppHost host;
    private FakeWatch watch;
    private AncsService ancs;

    @Before
    public void setUp() {
        host = new AppHost("C0:11:22:33:44:67", "Z37_4467", true);
        watch = host.watch;
        host.startAsNewUser();
        host.connectWatch();
        // Waiting for the initial data sync to finish keeps its frames from landing after the
        // clear below.
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        ancs = Robolectric.setupService(AncsService.class);
        watch.received.clear();
    }

    @After
    public void tearDown() {
        if (ancs != null) {
            ancs.onDestroy();
        }
        watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }

    @Test
    public void notificationsPassTheAppSwitchesAndTheMask() {
        // A saved NoticePersonalInfo with state 0 switches off the chat package, and the mask
        // clears only WeChat's bit, so of the three posts only the mail one should reach the
        // watch.
        NoticePersonalInfo switchedOff = new NoticePersonalInfo();
        switchedOff.name = "Chat";
        switchedOff.packageName = "org.example.chat";
        switchedOff.state = 0;
        switchedOff.flag = 0;
        switchedOff.save();
        AncsHelper.setAncsMask(host.app, 0x1fff & ~AncsAppPlatform.WeChat.getAncsType());
        AppHost.idle(100);

        ancs.onNotificationPosted(post("org.example.chat", "Bob", "Hi"));
        ancs.onNotificationPosted(post(AncsAppPlatform.WeChat.getPackageName(), "Anna", "Lunch?"));
        ancs.onNotificationPosted(post("org.example.mail", "Carl", "Report"));
        // Waiting for the first 0x82 frame and then idling another 500 ms gives blocked
        // notifications time to arrive late and fail the exact-list check.
        AppHost.waitFor(() -> !texts(0x82).isEmpty());
        AppHost.idle(500);
        assertEquals(Arrays.asList("Carl:Report"), texts(0x82));

        // Restoring WeChat's bit lets the same WeChat post through as the second 0x82 text.
        AncsHelper.setAncsMask(host.app, 0x1fff);
        AppHost.idle(100);
        ancs.onNotificationPosted(post(AncsAppPlatform.WeChat.getPackageName(), "Anna", "Lunch?"));
        AppHost.waitFor(() -> texts(0x82).size() == 2);
        assertEquals("Anna:Lunch?", texts(0x82).get(1));
    }

    @Test
    public void callsRingOnTheWatchAndMuteMessages() {
        TelephonyManager telephony = host.app.getSystemService(TelephonyManager.class);
        // The shadow reports a ringing state with an incoming number, which must become a 0x81
        // frame whose text is that number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        AppHost.waitFor(() -> !texts(0x81).isEmpty());
        assertEquals("5550123", texts(0x81).get(0));

        // Messages are held back for 10 s after the phone started ringing.
        ancs.onNotificationPosted(post("org.example.mail", "Carl", "Report"));
        // Answering ends the ringing and produces a 09 83 frame; the mail posted while ringing
        // must still produce no 0x82 frame.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550123");
        AppHost.waitFor(() -> watch.lastFrame(0x09, 0x83) != null);
        AppHost.idle(300);
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        assertEquals(0, texts(0x82).size());
    }

    private List<String> texts(int ext) {
        // Keeps frames whose first byte is 0x09 and whose second byte, masked to compare unsigned,
        // equals ext, and decodes the bytes from index 4 on as UTF-8.
        return watch.received.stream().filter(f -> f[0] == 0x09 && (f[1] & 0xFF) == ext)
                .map(f -> new String(f, 4, f.length - 4, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    private StatusBarNotification post(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(host.app, "chat")
                .setContentTitle(title).setContentText(text).setShowWhen(true).build();
        // Each post has id 1, no tag, and the test's own uid and user.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
