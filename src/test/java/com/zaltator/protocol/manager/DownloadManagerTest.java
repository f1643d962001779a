/*
 * Serves 100,000 random bytes (fixed seed 7) as a zip, downloads them with DownloadManager into a
 * temporary folder, and records every state change and progress callback. It then checks that the
 * states arrive as 0, 1, 2, that the last progress is 100 with done and total equal to the size,
 * and that the file under the given name holds exactly the served bytes.
 */
package com.zaltator.protocol.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localserver.LocalWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firmwareFileIsDownloadedWithProgress() throws Exception {
        byte[] firmware = new byte[100_000];
        new Random(7).nextBytes(firmware);
        List<Integer> states = new ArrayList<>();
        List<long[]> progress = new ArrayList<>();
        // One-element holder so the anonymous delegate can store the state 2 result, the saved
        // file's path.
        Object[] path = new Object[1];
        try (LocalWebServer server = new LocalWebServer()) {
            String url = server.serve("/bin/Z37_105.zip", 200, firmware).url("/bin/Z37_105.zip");
            // The folder is passed with a trailing slash, and the file name is passed separately
            // as the third argument.
            String dir = new File(tmp.getRoot(), "firmware").getPath() + "/";
            DownloadManager.create(new DownloadManager.IDownloadDelegate() {
                public void onDownloadStateChanged(int state, Object result) {
                    states.add(state);
                    if (state == 2) path[0] = result;
                }

                public void onDownloadProgressChanged(int percent, long done, long total) {
                    progress.add(new long[]{percent, done, total});
                }
            }).downloadFile(url, dir, "Z37_105.zip");
            // Waits up to about 5 s, idling the main looper each pass, until state 2 or state 3 is
            // seen; either one ends the wait.
            for (int i = 0; i < 250 && !states.contains(2) && !states.contains(3); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("[0, 1, 2]", states.toString());
        long[] last = progress.get(progress.size() - 1);
        // Each progress entry is {percent, done, total}.
        assertArrayEquals(new long[]{100, firmware.length, firmware.length}, last);
        File file = new File((String) path[0]);
        assertEquals("Z37_105.zip", file.getName());
        assertArrayEquals(firmware, Files.readAllBytes(file.toPath()));
    }
}
