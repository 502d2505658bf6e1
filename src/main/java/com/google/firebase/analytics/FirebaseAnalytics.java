package com.google.firebase.analytics;

import com.google.android.gms.b.cv;

public final class FirebaseAnalytics {
    private final cv a;

    public static class UserProperty {
    }

    public static class Param {
    }

    public static class Event {
    }

    public FirebaseAnalytics(cv a) {
        com.google.android.gms.common.internal.c.a(a);
        this.a = a;
    }
}
