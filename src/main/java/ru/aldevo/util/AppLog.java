package ru.aldevo.util;

import android.util.Log;

/**
 * Debug log of the app, written to logcat under the tag "AppLog".
 */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
