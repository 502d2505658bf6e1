package uk.co.dravenix.slowcookerrecipes.utilities;

import android.util.Log;

import uk.co.dravenix.slowcookerrecipes.DebugFlags;

/**
 * Log statements for debugging purposes
 */
public class DebugLog {

    /**
     * Fixed by DebugFlags, so builds with it off never log.
     */
    private static final boolean debugEnabled = DebugFlags.enabled;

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
