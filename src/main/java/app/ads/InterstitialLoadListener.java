/*
 * Load callback for one interstitial slot that also resets flags shared through the manager. Any
 * finished load, successful or failed, clears manager.loading so that another load may start. A
 * successful load also gets a dismissal callback. That callback empties the slot, clears canShow,
 * resets loadCount to 0 and starts a new load into manager.slotC.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps a loaded interstitial in its slot; once it has been shown, the next one is loaded and
 * showing waits for the manager's count again.
 */
public final class InterstitialLoadListener extends InterstitialAdLoadCallback {
    public final InterstitialManager manager;
    public final InterstitialSlot slot;

    public InterstitialLoadListener(InterstitialManager manager, InterstitialSlot slot) {
        this.manager = manager;
        this.slot = slot;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        slot.setAd(ad);
        manager.loading.set(false);
        // Set on each newly loaded ad. Without it, a dismissed ad would stay in the slot and no
        // next load would begin.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                slot.setAd(null);
                manager.canShow.set(false);
                manager.loadCount.set(0);
                manager.loadInterstitial(manager.slotC);
            }
        });
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        slot.setAd(null);
        manager.loading.set(false);
    }
}
