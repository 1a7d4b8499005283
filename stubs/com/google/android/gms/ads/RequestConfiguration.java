// Local stand-in for the Google Mobile Ads SDK class of this name: no network, no real ads.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Only the test device ids are kept; the other builder settings have no effect here. */
public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";

    public enum PublisherPrivacyPersonalizationState { DEFAULT, ENABLED, DISABLED }

    /**
     * The SDK's class also has getters for the child, under-age, rating and personalization
     * settings, which are absent here.
     */
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> ids) { testDeviceIds = ids; }

    public List<String> getTestDeviceIds() { return testDeviceIds; }

    public static final class Builder {
        private final List<String> ids = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> v) { ids.clear(); if (v != null) ids.addAll(v); return this; }
        public Builder setTagForChildDirectedTreatment(int v) { return this; }
        public Builder setTagForUnderAgeOfConsent(int v) { return this; }
        public Builder setMaxAdContentRating(String v) { return this; }
        public Builder setPublisherPrivacyPersonalizationState(PublisherPrivacyPersonalizationState v) { return this; }
        public RequestConfiguration build() { return new RequestConfiguration(new ArrayList<>(ids)); }
    }
}
