/*
 * Holds one app-wide Boolean flag for debug use, fixed to false.
 */
package uk.co.dravenix.slowcookerrecipes;

public final class DebugFlags {
    public static final Boolean enabled = false;
}
