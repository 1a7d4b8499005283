// Local stand-in for the Google UMP consent SDK class of this name: plain consent request parameters.
package com.google.android.ump;

public final class ConsentRequestParameters {
    final ConsentDebugSettings debugSettings;

    ConsentRequestParameters(Builder b) { debugSettings = b.debugSettings; }

    /**
     * Lacks the SDK builder's setTagForUnderAgeOfConsent.
     */
    public static final class Builder {
        ConsentDebugSettings debugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
    }
}
