/*
 * Callback handed to MobileAds.initialize by AdManager that starts the first ad loads once the SDK
 * reports it is ready. It loads one interstitial into slotC and one banner into slotOverlay, and
 * each load runs only when its manager and that slot already exist.
 */
package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener {
    public final AdManager manager;

    public AdInitListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // The callback can arrive before SoundManager.initAds attaches the managers, or before
        // BannerResizeTask creates the banner slots, so every reference is checked first.
        if (manager.interstitialManager != null
                && manager.interstitialManager.slotC != null
        ) {
            manager.interstitialManager.loadInterstitial(manager.interstitialManager.slotC);
        }
        if (manager.bannerManager != null
                && manager.bannerManager.slotOverlay != null
        ) {
            manager.bannerManager.loadBanner(manager.bannerManager.slotOverlay);
        }
    }
}
