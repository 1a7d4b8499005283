// Local stand-in for the Google Mobile Ads SDK class of this name: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    public static boolean appMuted;
    private static float appVolume = 1f;
    private static RequestConfiguration config = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes at once, but asynchronously as the SDK does: after the caller's setup.
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    public static RequestConfiguration getRequestConfiguration() { return config; }

    public static void setRequestConfiguration(RequestConfiguration c) { if (c != null) config = c; }

    public static void setAppMuted(boolean muted) { appMuted = muted; }

    /**
     * The volume is stored but nothing here reads it, so it affects no ad audio.
     */
    public static void setAppVolume(float volume) { appVolume = volume; }
}
