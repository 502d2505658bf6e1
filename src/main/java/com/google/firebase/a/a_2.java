package com.google.firebase.a;

import com.google.android.gms.b.cv;

public final class a_2 {
    private final cv a;

    public static class c {
    }

    public static class b_2 {
    }

    public static class a_3 {
    }

    public a_2(cv a) {
        com.google.android.gms.common.internal.c.a(a);
        this.a = a;
    }
}
