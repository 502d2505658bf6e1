package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner size, in dp. A width of -1 fills the width that the banner is
 * given.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
