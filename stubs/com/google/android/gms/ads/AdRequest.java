// Stand-in for Google Mobile Ads' AdRequest (not served by the registry): it keeps the test devices.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) { this.testDevices = testDevices; }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() { return new AdRequest(new HashSet<>(testDevices)); }
    }
}
