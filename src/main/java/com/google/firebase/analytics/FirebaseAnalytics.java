/*
 * Holds one cv instance in field a, which Preconditions.checkNotNull rejects when null, and
 * declares three empty nested classes: UserProperty, Param and Event.
 */
package com.google.firebase.analytics;

import com.google.android.gms.b.cv;
import com.google.android.gms.common.internal.Preconditions;

public final class FirebaseAnalytics {
    private final cv a;

    public static class UserProperty {
    }

    public static class Param {
    }

    public static class Event {
    }

    public FirebaseAnalytics(cv a) {
        Preconditions.checkNotNull(a);
        this.a = a;
    }
}
