/*
 * Consent listener that starts ad setup through SoundManager.initAds once the consent information
 * reports that ads may be requested. It reads the manager's sounds field as UMP
 * ConsentInformation.
 */
package app.ads;

import app.consent.ConsentListener;

import com.google.android.ump.ConsentInformation;

/**
 * initAds runs at most once per manager, so repeated consent updates do not rebuild the ads.
 */
public final class ConsentBridge implements ConsentListener {
    public final SoundManager consentManager;

    public ConsentBridge(SoundManager consentManager) {
        this.consentManager = consentManager;
    }

    @Override
    public void onConsentUpdated() {
        if(((ConsentInformation) this.consentManager.sounds).canRequestAds()) {
            this.consentManager.initAds();
        }
    }
}
