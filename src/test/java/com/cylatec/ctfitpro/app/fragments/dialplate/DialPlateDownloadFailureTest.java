/*
 * A served face whose .wf file is missing. chooseServedFace lists face 10039 without serving its
 * file, the state text must show the download-failed string, and after 3.1 s the top fragment must
 * be the face list again.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalWebServer;

/** More → screen saver: a served face whose file cannot be fetched shows the failure and goes back to the list. */
@RunWith(RobolectricTestRunner.class)
public class DialPlateDownloadFailureTest {
    private final DialPlateFragmentTest faces = new DialPlateFragmentTest();

    @After
    public void tearDown() {
        faces.tearDown();
    }

    @Test
    public void faceThatCannotBeDownloadedGoesBack() throws Exception {
        faces.host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        try (LocalWebServer server = new LocalWebServer()) {
            // With null, the list still names 10039, but /bin/10039.wf is never served.
            TextView state = faces.chooseServedFace(server, null);
            AppHost.waitFor(() -> faces.dials.getString(R.string.dfu_status_download_failed).contentEquals(state.getText()));
        }
        // Gives the screen 3.1 s to navigate back after showing the failure.
        AppHost.idle(3100);
        assertTrue(DialPlateFragmentTest.navigationOf(faces.dials).getTopFragment() instanceof DialPlateFragment);
    }
}
