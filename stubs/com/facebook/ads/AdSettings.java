// Stand-in for Audience Network's AdSettings: the served SDK's classes fail the JVM's verifier
// under Robolectric. It keeps the test devices.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) { testDevices.add(deviceIdHash); }
}
