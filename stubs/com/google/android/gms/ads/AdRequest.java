// Local stand-in for the Google Mobile Ads SDK class of this name: no network, no real ads.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    /**
     * This builder has no settings, unlike the SDK's one.
     */
    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
