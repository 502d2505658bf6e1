package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request; the stand-in ads load without one.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
