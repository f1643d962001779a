/*
 * Connects a FakeWatch through AppHost and waits for the first sync to end. The watch then pushes
 * one unsolicited frame per feature, and the test waits for the phone-side effect of each:
 * vibration and ring volume for find-phone, a media key, a camera broadcast, a local GPS-stop
 * broadcast and a rejected call. EndCallRecorder stands in for Robolectric's TelecomManager shadow
 * so the rejected call can be counted. Teardown happens inline at the end of the test.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.watch.FakeWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames the watch sends on its own (86 xx) and what the phone does with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchPushesTest.EndCallRecorder.class)
public class WatchPushesTest {

    /** Counts TelecomManager.endCall, which Robolectric's shadow only answers. */
    @Implements(TelecomManager.class)
    public static class EndCallRecorder extends ShadowTelecomManager {
        /**
         * Static so the test can read it without the shadow instance, and volatile so a write on
         * another thread is visible. The test compares against a snapshot rather than zero.
         */
        static volatile int endedCalls;

        @Implementation
        @Override
        public boolean endCall() {
            endedCalls++;
            // Reports the call as ended.
            return true;
        }
    }

    @Test
    public void watchPushesDriveThePhone() {
        AppHost host = new AppHost("C0:11:22:33:44:66", "Z37_4466", true);
        FakeWatch watch = host.watch;
        host.startAsNewUser();
        host.connectWatch();
        // A push that arrives while a command waits for its reply can be taken for that reply.
        AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        // Copy-on-write, so the receiver can append while the test thread polls contains.
        List<String> local = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter(BHDataManager.NOTIFICATION_GPS_STOP));
        // The default ringtone is playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // Ring volume starts at 2, so the raise to maximum and the later restore can both be seen.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);

        watch.push(0x86, 0x86, new byte[]{0x00});   // find the phone
        AppHost.waitFor(() -> shadowOf(host.app.getSystemService(Vibrator.class)).isVibrating());
        // Finding the phone raises the ring stream to its maximum while vibrating.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        watch.push(0x86, 0x87, new byte[]{0x00});   // found: stop ringing
        AppHost.waitFor(() -> !shadowOf(host.app.getSystemService(Vibrator.class)).isVibrating());
        // Stopping the ring puts the volume back to the 2 set before.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));

        watch.push(0x86, 0x84, new byte[]{0x03});   // music: next track
        AppHost.waitFor(() -> !shadowOf(audio).getDispatchedMediaKeyEvents().isEmpty());
        // Payload 0x03 has to arrive as a next-track media key.
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());

        watch.push(0x86, 0x82, new byte[]{0x00});   // camera shutter
        // The shutter is a global broadcast, recorded by the shadow application, while the GPS
        // stop below goes through LocalBroadcastManager.
        AppHost.waitFor(() -> shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> BHDataManager.TAKE_A_PICTURE.equals(i.getAction())));

        watch.push(0x86, 0x81, new byte[]{0x00});   // GPS workout ended on the watch
        AppHost.waitFor(() -> local.contains(BHDataManager.NOTIFICATION_GPS_STOP));

        // Snapshot of the static counter so only this push's call is counted.
        int ended = EndCallRecorder.endedCalls;
        watch.push(0x86, 0x85, new byte[]{0x00});   // reject the incoming call
        AppHost.waitFor(() -> EndCallRecorder.endedCalls == ended + 1);
        // Rejecting the call leaves the watch link up.
        assertTrue(BHUartBinder.getInstance().isConnected());
        watch.shutdown();
        AppHost.idle(100);
        BHUartBinder.getInstance().onMainActivityDestroy(host.app);
        // The next test's app starts without this test's watch stored.
        BHDataManager.getInstance().deviceInfoExtension = null;
    }
}
