package app.ads;

import app.consent.ConsentListener;

import com.google.android.ump.ConsentInformation;

public final class ConsentBridge implements ConsentListener {
    public final SoundManager sound;

    public ConsentBridge(SoundManager sound) {
        this.sound = sound;
    }

    @Override
    public void onConsentUpdated() {
        // In this role, sounds holds ConsentInformation; ads start only once consent allows ad
        // requests.
        if(((ConsentInformation) this.sound.sounds).canRequestAds()) {
            this.sound.initAds();
        }
    }
}
