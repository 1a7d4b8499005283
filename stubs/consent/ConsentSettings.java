// Local stand-in for the consent SDK class of this name: plain consent request parameters.
package consent;

import java.util.List;

public final class ConsentSettings {
    public final List<String> testDeviceHashedIds;
    public final int debugGeography;

    public ConsentSettings(List<String> testDeviceHashedIds, int debugGeography) {
        this.testDeviceHashedIds = testDeviceHashedIds;
        this.debugGeography = debugGeography;
    }
}
