/*
 * Points VersionCheckHelper.checkingFMUpgrade at three LocalWebServer paths and checks which
 * callback follows onChecking. JSON carrying a Build gives onResult with an FmUpdateData, an empty
 * 200 body gives onResultNotFound, and a 500 gives onFailed.
 */
package com.zaltator.protocol.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltator.protocol.features.update.FmUpdateData;

import localserver.LocalWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionCheckHelperTest {

    /** Runs one check and returns the callbacks in order, the found build appended. */
    private List<String> check(String url) throws Exception {
        // Each check goes through the shared singleton and waits until two calls are logged or
        // about 5 s pass. A callback arriving after the second one is not seen.
        List<String> calls = new ArrayList<>();
        VersionCheckHelper.getInstance().checkingFMUpgrade(url, new VersionCheckHelper.IVersionCheckDelegate() {
            public void onChecking() { calls.add("checking"); }
            public void onFailed(int code) { calls.add("failed"); }
            public void onResultNotFound() { calls.add("notFound"); }
            // The result is cast to FmUpdateData; a result of any other type would throw here.
            public void onResult(int code, Object result) { calls.add("result " + ((FmUpdateData) result).Build); }
        }, "AA:BB:CC:DD:EE:FF");
        for (int i = 0; i < 250 && calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void serverAnswersReachTheMatchingCallback() throws Exception {
        try (LocalWebServer server = new LocalWebServer()) {
            server.serve("/found", "{\"FileName\":\"Z37_105.zip\",\"Build\":\"105\",\"FileURL\":\"http://x/Z37_105.zip\"}");
            server.serve("/none", 200, new byte[0]);
            server.serve("/broken", 500, new byte[0]);

            // The three checks run one after another, and each finishes waiting before the next
            // starts.
            assertEquals("[checking, result 105]", check(server.url("/found")).toString());
            assertEquals("[checking, notFound]", check(server.url("/none")).toString());
            assertEquals("[checking, failed]", check(server.url("/broken")).toString());
        }
    }
}
