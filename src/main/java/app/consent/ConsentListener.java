/*
 * Implementers write only onConsentUpdated, and the UMP success callback reaches it through the
 * default method.
 */
package app.consent;

import com.google.android.ump.ConsentInformation;

/**
 * Told when the consent information has been updated.
 */
public interface ConsentListener extends ConsentInformation.OnConsentInfoUpdateSuccessListener {
    void onConsentUpdated();

    @Override
    default void onConsentInfoUpdateSuccess() {
        onConsentUpdated();
    }
}
