// Local stand-in for the Google UMP consent SDK class of this name: no network, consent is granted at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation INFO = new ConsentInformation() {
        private volatile boolean obtained;

        @Override public boolean canRequestAds() { return obtained; }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters request,
                OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            obtained = true;
            // Runs before this returns, while the SDK calls back asynchronously; the failure
            // listener is never called.
            if (success != null) success.onConsentInfoUpdateSuccess();
        }
    };

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) { return INFO; }
}
