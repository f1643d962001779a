/*
 * Tests the More tab's photo screen with the watch acting as the shutter. A back camera is
 * registered with ShadowCamera, and the app is brought to a connected More tab. The test counts
 * the app's 06 82 photo-mode frames against a baseline: one is expected on entry, one when the
 * gallery thumbnail is tapped, and at least one more on exit. A watch push of 86 82 must insert a
 * JPEG row through the content resolver, and leaving must clear BHDataManager.isAccord.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.fragments.mores.firmware.FirmwareUpgradeFragmentTest;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * More → take photo: the watch becomes the shutter (its push 86 82 takes a picture into the media
 * store), the thumbnail opens the gallery, and leaving turns the watch's photo mode off.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    /**
     * Assigned inside the test after the camera is registered; tearDown uses the same instance.
     */
    private AppHost host;

    @After
    public void tearDown() {
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    private long photoModeWrites() {
        // f[1] is compared with (byte) 0x82 because Java bytes are signed; 0x06 needs no cast.
        return host.watch.received.stream().filter(f -> f[0] == 0x06 && f[1] == (byte) 0x82).count();
    }

    @Test
    public void watchShutterTakesAPictureAndLeavingEndsPhotoMode() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        MoreTabUser user = FirmwareUpgradeFragmentTest.moreTabConnected(host);
        // The counts that follow are taken relative to this baseline, so frames sent while
        // connecting do not count.
        long before = photoModeWrites();
        user.tapRow(user.main.getString(R.string.setting_more_take_picture));
        assertTrue(user.top() instanceof CameraFragment);
        AppHost.waitFor(() -> photoModeWrites() == before + 1);

        host.watch.push(0x86, 0x82, new byte[]{0x00});
        ShadowContentResolver media = shadowOf(host.app.getContentResolver());
        // Polls until the picture's insert reaches the shadow content resolver.
        AppHost.waitFor(() -> !media.getInsertStatements().isEmpty());
        ContentValues picture = media.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", picture.getAsString(MediaStore.Images.Media.MIME_TYPE));

        user.screen().findViewById(R.id.ib_recentpic).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(user.main).getNextStartedActivity().getAction());
        // The second photo-mode write follows the gallery tap.
        AppHost.waitFor(() -> photoModeWrites() == before + 2);

        user.screen().findViewById(R.id.exit).performClick();
        AppHost.idle(300);
        assertFalse(user.top() instanceof CameraFragment);
        assertFalse(BHDataManager.isAccord);
        // Uses >= because exiting may send more than one write.
        AppHost.waitFor(() -> photoModeWrites() >= before + 3);
    }
}
