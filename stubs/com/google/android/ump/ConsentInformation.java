// Local stand-in for the Google UMP consent SDK class of this name: no network, consent is granted at once.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    boolean canRequestAds();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters request,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);

    interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }

    /**
     * Takes Object here; the SDK passes a FormError.
     */
    interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(Object error); }
}
