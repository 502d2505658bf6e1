package uk.co.dravenix.slowcookerrecipes.utilities;

import android.util.Log;

import uk.co.dravenix.slowcookerrecipes.BuildConfig;

/**
 * Log statements for debugging purposes
 */
public class DebugLog {

    /**
     * Fixed at build time, so release builds never log.
     */
    private static final boolean debugEnabled = BuildConfig.DEBUG;

    /**
     * Logs a message at debug level when debugging is enabled.
     */
    public static void log(String text) {
        if (debugEnabled) {
            // Every message shares the "dravenix" tag.
            Log.d("dravenix", text);
        }
    }
}
