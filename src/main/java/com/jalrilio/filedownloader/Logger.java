/*
 * Logging under one tag: debug messages depend on the flag set by initialize, while warnings and
 * errors are always written.
 */
package com.jalrilio.filedownloader;

import android.util.Log;

class Logger {

    private static final String TAG = "FileDownloader";

    static boolean debug;

    static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    static void w(String message) {
        Log.w(TAG, message);
    }

    static void e(String message) {
        Log.e(TAG, message);
    }
}
