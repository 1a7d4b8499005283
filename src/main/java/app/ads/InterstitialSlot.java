/*
 * One interstitial slot. It holds the unit id resolved at construction through ResourceLookup, the
 * id kept for a later retry by loadInterstitial, a type number, and the loaded ad. The ad sits in
 * an AtomicReference so each read sees the latest value set from any thread.
 */
package app.ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.atomic.AtomicReference;

import app.util.ResourceLookup;

public final class InterstitialSlot {
    public final InterstitialManager owner;
    public String unitId;
    public final AtomicReference<InterstitialAd> ad;
    public final int type;
    public final int resId;

    public InterstitialSlot(InterstitialManager owner, int resId, int type) {
        this.owner = owner;
        this.unitId = "";
        this.resId = resId;
        this.unitId = ResourceLookup.getString(
                resId,
                "",
                this.owner.host.activity
        );
        this.type = type;
        this.ad = new AtomicReference<>(null);
    }

    /**
     * A null result means the slot is empty. The managers use this to decide between loading and
     * showing.
     */
    public InterstitialAd getAd() {
        return ad.get();
    }

    public void setAd(InterstitialAd ad) {
        this.ad.set(ad);
    }
}
