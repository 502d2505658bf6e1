package com.a.a;

import android.util.Log;

/**
 * Stand-in for the crash-reporting kit: a caught exception that the app reports goes to the log
 * instead of a crash-reporting service.
 */
public class a_2 {

    public static void a(Throwable throwable) {
        Log.e("CrashReporting", "Caught exception reported", throwable);
    }
}
