// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings: the placeholder ads are the same on
// every device, so test devices change nothing.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
