// Stand-in for Google Play services' PublisherAdRequest: a request that only records its test devices.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    final List<String> testDevices;

    PublisherAdRequest(List<String> testDevices) { this.testDevices = testDevices; }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) { testDevices.add(deviceId); return this; }
        public PublisherAdRequest build() { return new PublisherAdRequest(testDevices); }
    }
}
