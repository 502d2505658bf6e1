package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting kit: a caught exception that the app reports goes to the log
 * instead of a crash-reporting service.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("CrashReporting", "Caught exception reported", throwable);
    }
}
