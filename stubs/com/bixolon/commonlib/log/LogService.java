/*
 * Stand-in for the logging helper of the printer vendor's common library (not served by any
 * registry). Each call is handed on to android.util.Log; the level is the caller's verbosity.
 */
package com.bixolon.commonlib.log;

import android.util.Log;

public final class LogService {
    private LogService() {
    }

    public static void LogI(int level, String tag, String message) {
        Log.i(tag, message);
    }

    public static void LogD(int level, String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogE(int level, String tag, String message) {
        Log.e(tag, message);
    }
}
