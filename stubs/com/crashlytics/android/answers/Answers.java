package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the analytics kit: each event that the app logs goes to the log instead of an
 * analytics service.
 */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.i("Analytics", "Event: " + event);
    }
}
