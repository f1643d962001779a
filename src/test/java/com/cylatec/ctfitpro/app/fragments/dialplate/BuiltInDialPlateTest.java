/*
 * Uploading a built-in face through the fixtures of DialPlateFragmentTest. The thumbnail server
 * returns an empty list, so only built-in faces are shown; the test picks grid position 0 and
 * confirms. It then waits for completed and compares the 0A 06 payload with LcndUtil's bytes for
 * face "00001".
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import static org.junit.Assert.assertArrayEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.zaltator.protocol.util.LcndUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalWebServer;

/** More → screen saver: choosing a built-in face uploads the face bundled with the app. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInDialPlateTest {
    /**
     * A plain fixture object; this test sets its host and dials fields itself.
     */
    private final DialPlateFragmentTest faces = new DialPlateFragmentTest();

    @After
    public void tearDown() {
        faces.tearDown();
    }

    @Test
    public void builtInFaceIsUploadedFromTheAppsAssets() throws Exception {
        // Must be set before openDials, which reads faces.host.
        faces.host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        try (LocalWebServer server = new LocalWebServer()) {
            // An empty JSON array means no served face is listed.
            server.serve("/clientThump.php", "[]");
            DialPlateActivity dials = faces.dials = faces.openDials();
            ((GridView) dials.findViewById(R.id.photo_wall)).performItemClick(null, 0, 0);
            ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle(100);
            DialPlateFragmentTest.waitForCompleted(DialPlateFragmentTest.navigationOf(dials).getTopFragment().getView().findViewById(R.id.dial_plate_state));
        }
        // received(0x06) joins the payloads of every 0A 06 chunk, in order.
        assertArrayEquals(LcndUtil.getBytes(faces.host.app, "00001"), faces.received(0x06));
    }
}
