/*
 * Thin wrappers over android.util.Log under one tag. d and e build their text through message(); w
 * and logObject print their text as given. Each call catches any Throwable, so logging never
 * interrupts the caller.
 */
package com.zaltator.protocol;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the protocol library. Text is formatted only when arguments are given, and no
 * call ever throws.
 */
public class Logger {
    private static final String TAG = "Protocol";

    public static void d(String format, Object... args) {
        try {
            Log.d(TAG, message(format, args));
        } catch (Throwable ignored) {
        }
    }

    public static void e(String format, Object... args) {
        try {
            Log.e(TAG, message(format, args));
        } catch (Throwable ignored) {
        }
    }

    public static void w(String message) {
        try {
            Log.w(TAG, String.valueOf(message));
        } catch (Throwable ignored) {
        }
    }

    public static void logObject(String title, String value) {
        try {
            Log.d(TAG, title + ": " + value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Without arguments nothing is formatted, so a plain message containing a lone "%" prints as
     * is instead of failing.
     */
    private static String message(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.ENGLISH, format, args);
        } catch (RuntimeException e) {
            // A bad pattern or mismatched arguments falls back to the raw pattern, so the line is
            // still logged.
            return format;
        }
    }
}
