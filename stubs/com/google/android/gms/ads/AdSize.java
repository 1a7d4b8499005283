// Local stand-in for the Google Mobile Ads SDK class of this name: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize INVALID = new AdSize(0, 0);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int width, height;

    public AdSize(int width, int height) { this.width = width; this.height = height; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return width <= 0 || maxHeight < 32 ? INVALID : new AdSize(width, Math.min(maxHeight, 50));
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 here, while the SDK works it out from the device's screen.
        return width <= 0 ? INVALID : new AdSize(width, 50);
    }

    @Override public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
    }

    @Override public int hashCode() { return 31 * width + height; }
}
