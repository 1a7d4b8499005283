/*
 * Manages three banner slots and a single RelativeLayout container that holds whichever banner is
 * shown. loadBanner starts at most one AdView load per winning compare-and-set of loading. It
 * refuses while any slot is busy, and it leaves the flag set once a load call succeeds. showBanner
 * puts a loaded slot's view into the container and the container into the host's ad layout. pause
 * empties the container, pauses every view and can start the next load. BannerResizeTask creates
 * the slots later through createBanner, and loadBanner dereferences all three.
 */
package app.ads;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.core.AdHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.ResourceLookup;

public final class BannerManager {
    public final AdHost host;
    public RelativeLayout container;
    /**
     * All three slots stay null until BannerResizeTask replaces them. loadBanner and
     * AdManager.resumeAds read them without null checks.
     */
    public BannerSlot slotTop;
    public BannerSlot slotBottom;
    public BannerSlot slotOverlay;
    public final AdManager adManager;
    /**
     * Set only by the caller that wins the compare-and-set in loadBanner. It stays set after a
     * load call succeeds.
     */
    public final AtomicBoolean loading;

    public BannerManager(AdHost host, AdManager adManager) {
        this.host = host;
        this.adManager = adManager;
        slotTop = null;
        slotBottom = null;
        slotOverlay = null;
        loading = new AtomicBoolean(false);
    }

    /**
     * When reload is true, a load into slotOverlay also starts after everything is paused.
     * resumeAds passes false because it shows or loads by itself afterwards.
     */
    public synchronized void pause(final boolean reload) {
        if (container != null) {
            try {
                // Removing all views detaches each slot view so it can be added to the container
                // again. releaseView runs even if the removal throws.
                container.removeAllViews();
            } catch (Exception e) {
                // ignore
            } finally {
                host.releaseView(container);
            }
        }
        if (slotTop != null) {
            if (slotTop.view != null)
                slotTop.view.pause();
        }
        if (slotBottom != null) {
            if (slotBottom.view != null)
                slotBottom.view.pause();
        }
        if (slotOverlay != null) {
            if (slotOverlay.view != null)
                slotOverlay.view.pause();
        }
        // loadBanner locks on this same object. Java monitors are reentrant, so this nested call
        // does not block.
        if (reload)
            loadBanner(slotOverlay);
    }

    /**
     * The returned slot is never null, but its view stays null when the unit id is empty or
     * building the view throws. Such a slot is never busy and loadBanner never loads it.
     */
    public synchronized BannerSlot createBanner(int adUnitResId, final int adNumber, AdSize adSize) {
        final BannerSlot bannerSlot = new BannerSlot(this, adUnitResId);
        try {
            // Repeats the lookup the BannerSlot constructor made, in case that lookup returned an
            // empty string.
            if (bannerSlot.adUnitId.equals("")) {
                bannerSlot.adUnitId = ResourceLookup.getString(
                        adUnitResId,
                        "",
                        host.activity
                );
            }
            if (bannerSlot.adUnitId != null && !bannerSlot.adUnitId.equals("")) {
                final AdView ad = new AdView(host.activity);
                ad.setAdUnitId(bannerSlot.adUnitId);
                ad.setAdSize(adSize);
                // Every view is bottom-centered in its parent. Each gets its own Template listener
                // carrying adNumber (1, 2 or 3 from BannerResizeTask).
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.alignWithParent = true;
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ad.setLayoutParams(lp);
                ad.setAdListener(new Template(this, adNumber));
                bannerSlot.view = ad;
            }
        } catch (Exception e) {
            // ignore
        }
        return bannerSlot;
    }

    public synchronized void loadBanner(final BannerSlot slot) {
        // Returns before touching loading, so a failed network or finishing check leaves the flag
        // as it was.
        if (!adManager.isNetworkAvailable() || host.activity.isFinishing()) {
            return;
        }
        // Avoid Loading new Ads until in-flight loads complete
        if (slotOverlay.isBusy()
                || slotBottom.isBusy()
                || slotTop.isBusy()) {
            return;
        }
        // Only the caller that flips loading from false to true continues; it is cleared here when
        // the slot is already busy or no load starts, since then no listener clears it.
        if (!loading.compareAndSet(false, true))
            return;
        // Avoid in-flight Ad requests if we can show the desired Ad
        if (slot.isBusy()) {
            loading.set(false);
            return;
        }
        // A null request, a null view or a throwing loadAd all fall through to clear loading so
        // that a later call can retry. Only a successful loadAd returns with the flag still set.
        AdRequest adRequest = adManager.createRequest();
        if (adRequest != null) {
            // Load an Ad in banner container
            if (slot.view != null) {
                try {
                    slot.view.loadAd(adRequest);
                    return;
                } catch (Exception | OutOfMemoryError e) {
                    // ignore
                }
            }
        }
        loading.set(false);
    }

    /**
     * Returns the slot's loaded flag when the network is up and the slot is non-null, otherwise
     * false. The flag is returned even when attaching the view fails and is swallowed below.
     */
    public boolean showBanner(BannerSlot slot) {
        boolean displayed = false;
        if (adManager.isNetworkAvailable() && !host.activity.isFinishing()) {
            if (slot != null) {
                if ((displayed = slot.loaded.get())) {
                    // The container is built once and reused. pause empties it but keeps the
                    // reference.
                    if (container == null) {
                        // Create the banner container anchored at the bottom center
                        container = new RelativeLayout(host.activity);
                        RelativeLayout.LayoutParams lp
                                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.alignWithParent = true;
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        container.setLayoutParams(lp);
                    }
                    try {
                        if(!host.activity.isFinishing()) {
                            // addView throws if the view still has a parent. The catch swallows
                            // this, but displayed stays true.
                            container.addView(slot.view);
                            // Attach the banner container to the host's ad layout
                            if (host.adLayout != null && container != null && !host.activity.isFinishing()) {
                                // Locks on the host's ad layout itself, so any other code
                                // synchronizing on that layout is kept out while the container is
                                // added.
                                synchronized (host.adLayout) {
                                    host.adLayout.addView(container);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } else {
            displayed = false;
        }
        return displayed;
    }
}
