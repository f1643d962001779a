package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The command queue's reply rules: replies split over packets, the two-byte error form, and a
 * watch that never answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {
    private final List<BHMessage> replies = new ArrayList<>();
    private final ICommandCallback callback = message -> {
        synchronized (replies) {
            replies.add(message);
        }
    };
    private AppHost host;
    private FakeWatch watch;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        host = new AppHost("C0:11:22:33:44:71", "Z37_4471", true);
        watch = host.watch;
        main = host.startAsNewUser();
        host.connectWatch();
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
    }

    @After
    public void tearDown() {
        watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }

    private BHMessage reply(int index) {
        long deadline = System.currentTimeMillis() + 30000;
        while (replies.size() <= index && System.currentTimeMillis() < deadline) {
            AppHost.idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return replies.get(index);
    }

    @Test
    public void repliesAreJoinedOrFailWithTheirCode() {
        byte[] day = new byte[1444];
        for (int i = 0; i < day.length; i++) {
            day[i] = (byte) i;
        }
        watch.setRead(0x84, 0x85, day);
        watch.setRead(0x87, 0x81, new byte[]{0x01, 0x04});
        BHUartBinder binder = BHUartBinder.getInstance();
        binder.readHeartCurr((byte) 0, callback);
        binder.readDeviceModel(callback);

        // 1444 bytes come in 7 packets and reach the caller as one payload.
        assertEquals(0, reply(0).arg3);
        assertArrayEquals(day, (byte[]) reply(0).obj);
        // [status != 0, code]: the read failed with that code and carries no data.
        assertEquals(0x04, reply(1).arg3);
        assertNull(reply(1).obj);
    }

    @Test
    public void unansweredCommandTimesOutAndFreesTheQueue() {
        watch.unanswered.add(0x82 << 8 | 0x82);
        BHUartBinder binder = BHUartBinder.getInstance();
        binder.readAlarmsInfo(callback);
        binder.readDeviceModel(callback);
        // The app going to the background and back on a live link keeps both commands.
        main.pause().stop();
        main.start().resume();

        // BHCommandManager waits 20 s of real time for a reply, then reports status 1.
        assertEquals(BHCommands.OperationID_Alarm_READ, reply(0).what);
        assertEquals(1, reply(0).arg3);
        assertEquals(BHCommands.OperationID_DeviceInfo_READ, reply(1).what);
        assertEquals(0, reply(1).arg3);
    }
}
