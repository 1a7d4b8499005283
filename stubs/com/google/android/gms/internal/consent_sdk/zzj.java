// Local stand-in for the Google UMP consent SDK class of this name: no network, consent is granted at once.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import com.google.android.ump.ConsentInformation;
import consent.ConsentRequest;

public final class zzj implements ConsentInformation {
    private volatile boolean obtained;

    zzj() {}

    @Override public boolean canRequestAds() { return obtained; }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequest request,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        obtained = true;
        if (success != null) success.onConsentInfoUpdateSuccess();
    }
}
