/*
 * Banner listener keyed by a slot number. Every load result clears the manager's loading flag, and
 * only the slot's loaded flag records whether the load succeeded.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Listens to one banner slot (1 top, 2 bottom, 3 overlay); a loaded banner waits to be shown.
 */
public final class Template extends AdListener {
    public final BannerManager manager;
    public final int adNumber;

    public Template(BannerManager manager, int adNumber) {
        this.manager = manager;
        this.adNumber = adNumber;
    }

    /** The slots are replaced when banners are resized, so the slot is looked up each time. */
    private BannerSlot slot() {
        // Any number other than 1 or 2 maps to the overlay slot. The result may be null, and both
        // callbacks then skip the slot.
        return adNumber == 1 ? manager.slotTop : adNumber == 2 ? manager.slotBottom : manager.slotOverlay;
    }

    @Override
    public void onAdLoaded() {
        BannerSlot slot = slot();
        manager.loading.set(false);
        if (slot != null) slot.loaded.set(true);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        BannerSlot slot = slot();
        if (slot != null) slot.loaded.set(false);
        manager.loading.set(false);
    }
}
