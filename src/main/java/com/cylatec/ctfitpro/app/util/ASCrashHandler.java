/*
 * A single eagerly built instance becomes the process-wide default handler once init runs; init
 * must come first, because saveCrashInfo builds its folder from the context init stores and
 * uncaughtException forwards to the handler init saved.
 */
package com.cylatec.ctfitpro.app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to files/crash/crash-&lt;time&gt;.txt, then hands it on to the
 * handler that was installed before.
 */
public class ASCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ASCrashHandler";
    private static final ASCrashHandler sInstance = new ASCrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static ASCrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept, so an activity passed in is not held for the life of
        // the process.
        mContext = context.getApplicationContext();
        // A second init must not chain the handler to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        File dir = new File(mContext.getFilesDir(), "crash");
        // If the folder cannot be made nothing is written, but the previous handler still runs.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Second precision: two crashes in the same second share a name, and the later one
        // overwrites the earlier file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "saving crash info failed", e);
        }
    }
}
