package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK's starter: it starts each kit handed to it by logging it, as
 * no crash-reporting service is reached.
 */
public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReporting", "Started " + kit.getClass().getName());
        }
    }
}
