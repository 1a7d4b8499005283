/*
 * Consent-update failure callback that does nothing with the error. The tag is only stored in a
 * public field.
 */
package app.consent;

import com.google.android.ump.ConsentInformation;

/**
 * Consent update failure: nothing to do, the app just shows no ads.
 */
public final class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int tag;

    public ConsentFailureListener(int tag) {
        this.tag = tag;
    }

    @Override
    public void onConsentInfoUpdateFailure(Object error) {
    }
}
