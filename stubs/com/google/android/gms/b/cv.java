package com.google.android.gms.b;

/**
 * Stand-in for a Play services internal type that com.google.firebase.analytics.FirebaseAnalytics
 * holds; nothing calls it.
 */
public class cv {
}
