package com.crashlytics.android.answers;

/**
 * Stand-in for the analytics event that the app sends when a purchase starts.
 */
public class StartCheckoutEvent {

    @Override
    public String toString() {
        return "purchase started";
    }
}
