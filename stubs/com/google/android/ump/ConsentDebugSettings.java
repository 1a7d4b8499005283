// Local stand-in for the Google UMP consent SDK class of this name: plain consent request parameters.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ConsentDebugSettings {
    final List<String> testDeviceHashedIds;
    final int debugGeography;

    ConsentDebugSettings(Builder b) {
        testDeviceHashedIds = b.testDeviceHashedIds;
        debugGeography = b.debugGeography;
    }

    public static final class Builder {
        final List<String> testDeviceHashedIds = new ArrayList<>();
        int debugGeography;

        public Builder(Context context) {}

        public Builder addTestDeviceHashedId(String id) {
            testDeviceHashedIds.add(id);
            return this;
        }

        /**
         * The value is stored but nothing acts on it, and the SDK's DebugGeography constants are
         * absent.
         */
        public Builder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }

        public ConsentDebugSettings build() { return new ConsentDebugSettings(this); }
    }
}
