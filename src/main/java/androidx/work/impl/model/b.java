package androidx.work.impl.model;

import com.google.android.ump.ConsentInformation;

/**
 * Consent update failure: nothing to do, the app just shows no ads.
 */
public final class b implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int tag;

    public b(int tag) {
        this.tag = tag;
    }

    @Override
    public void onConsentInfoUpdateFailure(Object error) {
    }
}
