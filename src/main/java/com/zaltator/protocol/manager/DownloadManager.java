/*
 * downloadFile starts a new thread for each call. On that thread, download creates the directory,
 * opens the HTTP connection and streams the body into the file while posting progress. It always
 * ends with one of STATE_COMPLETE or STATE_FAILED. Every delegate call goes through a main-looper
 * handler, so the calls arrive in order on the main thread.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Looper;

import com.zaltator.protocol.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on its own thread into dirPath/fileName. States and progress are
 * delivered on the main thread: 0 start, 1 downloading, 2 complete (result = absolute path of the
 * file), 3 failed (a partly written file is deleted).
 */
public class DownloadManager {
    public static final int STATE_START = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Milliseconds, as HttpURLConnection takes them: 20 s to connect and 30 s between reads.
     */
    private static final int CONNECTION_TIME_OUT = 20000;
    private static final int SO_TIME_OUT = 30000;

    public interface IDownloadDelegate {
        void onDownloadStateChanged(int state, Object result);

        void onDownloadProgressChanged(int progress, long downloadedBytes, long totalBytes);
    }

    private final IDownloadDelegate mDelegate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager create(IDownloadDelegate delegate) {
        return new DownloadManager(delegate);
    }

    private DownloadManager(IDownloadDelegate delegate) {
        mDelegate = delegate;
    }

    public void downloadFile(final String url, final String dirPath, final String fileName) {
        new Thread(() -> download(url, dirPath, fileName)).start();
    }

    private void download(String url, String dirPath, String fileName) {
        postState(STATE_START, null);
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            // An existing directory passes; otherwise mkdirs must create it along with its
            // parents.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new Exception("can not create " + dirPath);
            }
            conn = (HttpURLConnection) new URL(NetUrlConnection.resolve(url)).openConnection();
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(SO_TIME_OUT);
            int code = conn.getResponseCode();
            // A status of 300 or above ends the download as failed.
            if (code >= 300) {
                throw new Exception("response code " + code);
            }
            // -1 when the server sends no length; progress then stays at 0 percent.
            final long total = conn.getContentLength();
            postState(STATE_DOWNLOADING, null);
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The product is computed in long, so large files do not overflow. Example: 16
                    // 384 of 1 000 000 bytes gives 1 percent.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posting only when the percent changes keeps progress calls to about 101 per
                    // download.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Copied into finals because the lambda runs later on the main thread
                        // while done keeps changing.
                        final long downloaded = done;
                        final int progress = percent;
                        mHandler.post(() -> mDelegate.onDownloadProgressChanged(progress, downloaded, total));
                    }
                }
            }
            // Reached only after try-with-resources has closed the file, so the path names a fully
            // written file.
            postState(STATE_COMPLETE, file.getAbsolutePath());
        } catch (Exception e) {
            Logger.e("download failed: %s (%s)", url, e.toString());
            // Removes a partial file. If the failure came before the file existed, delete just
            // returns false.
            file.delete();
            postState(STATE_FAILED, null);
        } finally {
            // Runs on both paths, after the final state has been posted.
            if (conn != null) conn.disconnect();
        }
    }

    private void postState(final int state, final Object result) {
        mHandler.post(() -> mDelegate.onDownloadStateChanged(state, result));
    }
}
