/*
 * Coordinates ads for the host and owns the interstitial and banner managers, which
 * SoundManager.initAds attaches after this constructor returns. The constructor starts the Mobile
 * Ads SDK, sets the global request configuration and matches the ad volume to the host's sound
 * setting. isNetworkAvailable gates the loads and shows, and it reports false whenever ready is
 * cleared. open runs resumeAds and then showInterstitial on the UI thread: banners are resumed or
 * loaded only when no interstitial is due. showInterstitial shows a loaded interstitial from slot
 * C, B or A and counts its calls, so pacing resets after maxShows of them.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.AdHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdManager {
    public final AdHost host;
    public InterstitialManager interstitialManager;
    public BannerManager bannerManager;
    /**
     * Starts true. While it is false, isNetworkAvailable reports no network, which blocks every
     * load and show that checks it.
     */
    public final AtomicBoolean ready;

    public AdManager(AdHost host) {
        this.host = host;
        this.ready = new AtomicBoolean(true);
        try {
            // Initialization runs asynchronously and AdInitListener starts the first loads when it
            // completes. A failure here is swallowed, so the configuration below still runs.
            MobileAds.initialize(host.activity.getApplicationContext(), new AdInitListener(this));
        } catch (Exception e) {
            // ignore
        }
        // Starts from the SDK's current test device list, so that list is kept when the host's
        // array is missing, empty or unreadable.
        List<String> testDeviceIds = MobileAds.getRequestConfiguration().getTestDeviceIds();
        try {
            // A non-empty array from host.getStringArray replaces the list entirely instead of
            // adding to it.
            String[] a = this.host.getStringArray(2130903041);
            if (a != null && a.length > 0)
                testDeviceIds = Arrays.asList(a);
        } catch (Exception e) {
            // ignore
        }
        try {
            // This global configuration applies to the requests built later by createRequest,
            // which adds no options of its own.
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds)
                            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
                            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                            .setPublisherPrivacyPersonalizationState(RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED)
                            .build());
        } catch (Exception e) {
            // ignore
        }
        try {
            // Mute and volume follow the sound flag only as it is at construction. Nothing in this
            // class reapplies them when the flag changes.
            MobileAds.setAppMuted(!this.host.mastermind.sound);
            MobileAds.setAppVolume(this.host.mastermind.sound ?
                    1.0f
                    :
                    0.0f
            );
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns null instead of throwing. Both loaders treat null as "no load" and clear their
     * loading flag so that a later call can retry.
     */
    public synchronized AdRequest createRequest() {
        try {
            return new AdRequest.Builder().build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every failure becomes false, including a missing service or a null active network, so
     * callers need no exception handling of their own.
     */
    public boolean isNetworkAvailable() {
        if (!ready.get()) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Banners are touched only when no interstitial is due, meaning canShow is set and some slot
     * holds an ad. When one is due the whole block is skipped, including the interstitial preload
     * at its end.
     */
    public void resumeAds() {
        // slotB, slotA and slotC are read without null checks, so this expects initAds to have
        // created all three slots.
        boolean canShow = interstitialManager != null && interstitialManager.canShow.get()
                && (interstitialManager.slotB.getAd() != null
                    || interstitialManager.slotA.getAd() != null
                    || interstitialManager.slotC.getAd() != null);

        if (bannerManager != null && ready.get() && !canShow) {
            // Detaches the container and pauses every view without starting a load, so the banner
            // added below goes into an empty container.
            bannerManager.pause(false);
            if (bannerManager.adManager.isNetworkAvailable() && !bannerManager.host.activity.isFinishing()) {
                // If any slot is loading or already loaded, the views are resumed and one is
                // shown. Otherwise a fresh load into slotOverlay starts.
                if (bannerManager.slotTop.isBusy()
                        || bannerManager.slotBottom.isBusy()
                        || bannerManager.slotOverlay.isBusy()
                ) {
                    if (bannerManager.slotTop != null) {
                        if (bannerManager.slotTop.view != null)
                            bannerManager.slotTop.view.resume();
                    }
                    if (bannerManager.slotBottom != null) {
                        if (bannerManager.slotBottom.view != null)
                            bannerManager.slotBottom.view.resume();
                    }
                    if (bannerManager.slotOverlay != null) {
                        if (bannerManager.slotOverlay.view != null)
                            bannerManager.slotOverlay.view.resume();
                    }
                    // Tries overlay, then bottom, then top, and stops at the first slot that
                    // showBanner reports as displayed, meaning its loaded flag was set.
                    if (!bannerManager.showBanner(bannerManager.slotOverlay))
                        if (!bannerManager.showBanner(bannerManager.slotBottom))
                            if (!bannerManager.showBanner(bannerManager.slotTop))
                                bannerManager.showBanner(bannerManager.slotOverlay);
                } else {
                    bannerManager.loadBanner(bannerManager.slotOverlay);
                }
            }
            // Preloads an interstitial next to the banner. loadInterstitial returns at once if any
            // slot already holds one.
            if (interstitialManager != null && ready.get())
                if (interstitialManager.slotC != null)
                    interstitialManager.loadInterstitial(interstitialManager.slotC);
        }
    }

    /**
     * While the settings panel is open: the banner, or an interstitial when one is due. Views
     * change on the UI thread.
     */
    public void open() {
        // Both calls change views, so they run together on the UI thread with banners first.
        // resumeAds leaves banners alone when an interstitial is due, and showInterstitial then
        // shows it.
        host.activity.runOnUiThread(() -> {
            resumeAds();
            showInterstitial();
        });
    }

    /** The settings panel has closed: the banner goes and the next one loads. */
    public void close() {
        // pause removes views, so it runs on the UI thread. Passing true also starts loading the
        // next overlay banner.
        host.activity.runOnUiThread(() -> {
            if (bannerManager != null) bannerManager.pause(true);
        });
    }

    /**
     * Each call that finds a loaded ad adds to loadCount, whether it shows the ad or only reloads.
     * With maxShows set to 2 by initAds, the third such call pushes the count to 3, which sets
     * canShow and resets the count to 0.
     */
    public void showInterstitial() {
        if (interstitialManager != null && ready.get()) {
            if (interstitialManager.adManager.isNetworkAvailable() && !interstitialManager.host.activity.isFinishing()) {
                if (
                        interstitialManager.slotB.getAd() != null
                                || interstitialManager.slotA.getAd() != null
                                || interstitialManager.slotC.getAd() != null
                ) {
                    interstitialManager.loadCount.incrementAndGet();
                    if (!interstitialManager.canShow.get()) {
                        // Showing is not allowed here, so this reload attempt returns at once,
                        // because a slot already holds an ad.
                        interstitialManager.loadInterstitial(interstitialManager.slotC);
                    } else {
                        try {
                            // Prefers slot C, then B, then A. getAd is read twice, so an ad
                            // cleared between the check and show throws, and the catch below
                            // swallows it.
                            if (interstitialManager.slotC.getAd() != null) {
                                interstitialManager.slotC.getAd().show(interstitialManager.host.activity);
                            } else if (interstitialManager.slotB.getAd() != null) {
                                interstitialManager.slotB.getAd().show(interstitialManager.host.activity);
                            } else if (interstitialManager.slotA.getAd() != null) {
                                interstitialManager.slotA.getAd().show(interstitialManager.host.activity);
                            } else {
                                interstitialManager.loadInterstitial(interstitialManager.slotC);
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            // ignore
                        }
                    }
                    if (interstitialManager.loadCount.get() > interstitialManager.maxShows) {
                        interstitialManager.canShow.set(true);
                        interstitialManager.loadCount.set(0);
                    }
                } else {
                    // No slot holds an ad, so a load into slot C starts, subject to the network
                    // and loading-flag checks in loadInterstitial.
                    interstitialManager.loadInterstitial(interstitialManager.slotC);
                }
            }
        }
    }
}
