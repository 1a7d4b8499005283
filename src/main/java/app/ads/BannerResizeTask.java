/*
 * Runnable that SoundManager.initAds posts to the UI thread to replace all three banner slots with
 * slots of the given size. It first pauses the banner manager without reloading and destroys each
 * existing view. Then it creates the top, bottom and overlay slots in that order, with listener
 * numbers 1, 2 and 3.
 */
package app.ads;

import com.google.android.gms.ads.AdSize;

public final class BannerResizeTask implements Runnable {
    public final AdSize size;
    public final AdManager manager;
    public final int topUnitResId = 2131820579;
    public final int bottomUnitResId = 2131820578;
    public final int overlayUnitResId = 2131820577;

    public BannerResizeTask(AdManager manager, AdSize size) {
        this.manager = manager;
        this.size = size;
    }

    @Override
    public void run() {
        // Busy-wait until the banner manager exists and ads are enabled
        while (manager.bannerManager == null || !manager.ready.get());
        // A null or invalid size leaves the current slots and views untouched.
        if (size == null || size.equals(AdSize.INVALID))
            return;
        // Views are detached from the container before they are destroyed.
        manager.bannerManager.pause(false);
        if (manager.bannerManager.slotTop != null) {
            if (manager.bannerManager.slotTop.view != null)
                manager.bannerManager.slotTop.view.destroy();
        }
        if (manager.bannerManager.slotBottom != null) {
            if (manager.bannerManager.slotBottom.view != null)
                manager.bannerManager.slotBottom.view.destroy();
        }
        if (manager.bannerManager.slotOverlay != null) {
            if (manager.bannerManager.slotOverlay.view != null)
                manager.bannerManager.slotOverlay.view.destroy();
        }
        // The old slots are discarded. The new ones start with loaded false and no load running,
        // so the next loadBanner can start one.
        manager.bannerManager.slotTop = manager.bannerManager.createBanner(topUnitResId, 1, size);
        manager.bannerManager.slotBottom = manager.bannerManager.createBanner(bottomUnitResId, 2, size);
        manager.bannerManager.slotOverlay = manager.bannerManager.createBanner(overlayUnitResId, 3, size);
    }
}
