/*
 * Holds three interstitial slots and the pacing state that AdManager.showInterstitial reads and
 * updates: canShow, plus loadCount with its limit maxShows. loadInterstitial starts a request only
 * when every slot is empty, the network is up and it wins the loading flag. The result goes to an
 * InterstitialLoadListener for the chosen slot.
 */
package app.ads;

import app.core.AdHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.ResourceLookup;

public final class InterstitialManager {
    public final AdHost host;
    public final AdManager adManager;
    public InterstitialSlot slotC;
    public InterstitialSlot slotB;
    public InterstitialSlot slotA;
    public final AtomicBoolean canShow;
    public final AtomicInteger loadCount;
    /**
     * Defaults to 3. SoundManager.initAds lowers it to 2.
     */
    public int maxShows;
    public final AtomicBoolean loading;

    public InterstitialManager(AdHost host, AdManager adManager) {
        this.host = host;
        this.adManager = adManager;
        slotC = null;
        slotB = null;
        slotA = null;
        canShow = new AtomicBoolean(true);
        loadCount = new AtomicInteger(0);
        maxShows = 3;
        loading = new AtomicBoolean(false);
    }

    /**
     * All three slots are dereferenced here, so initAds must have created them before any call.
     */
    public synchronized void loadInterstitial(final InterstitialSlot slot) {
        // Avoid new Ad requests while any slot already holds an Ad
        if (slotC.getAd() != null
                || slotB.getAd() != null
                || slotA.getAd() != null
        ) {
            return;
        }
        if (adManager.isNetworkAvailable() && !host.activity.isFinishing()) {
            // Once won, loading stays set after InterstitialAd.load is called, and also when an
            // exception is swallowed below. Here only the occupied-slot check and a null request
            // clear it.
            if (!loading.compareAndSet(false, true))
                return;
            if (slot.getAd() != null) {
                loading.set(false);
                return;
            }
            AdRequest adRequest = adManager.createRequest();
            if (adRequest != null) {
                try {
                    // Retries the unit id lookup when the slot's constructor got an empty string.
                    if (slot.unitId.equals("")) {
                        slot.unitId = ResourceLookup.getString(
                                slot.resId,
                                "",
                                slot.owner.host.activity
                        );
                    }
                    InterstitialAd.load(
                            host.activity,
                            slot.unitId,
                            adRequest,
                            new InterstitialLoadListener(this, slot)
                    );
                } catch (Exception | OutOfMemoryError e) {
                    // ignore
                }
            } else {
                loading.set(false);
            }
        }
    }
}
