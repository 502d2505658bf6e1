package com.google.android.gms.common.internal;

/**
 * Stand-in for Play services' internal preconditions: a not-null check.
 */
public final class c {

    private c() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
