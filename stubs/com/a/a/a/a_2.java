package com.a.a.a;

import android.util.Log;

/**
 * Stand-in for the analytics kit: each event that the app logs goes to the log instead of an
 * analytics service.
 */
public class a_2 {

    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(p event) {
        Log.i("Analytics", "Event: " + event);
    }
}
