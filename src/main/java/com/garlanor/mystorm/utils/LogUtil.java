/*
 * Sends debug and error lines, with an optional stack trace, to Logcat under one tag.
 */
package com.garlanor.mystorm.utils;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class LogUtil {
    /**
     * Filter Logcat on this tag to see only the app's lines.
     */
    private static final String TAG = "MyStorm";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
