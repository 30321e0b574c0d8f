// Stand-in for Google Play services' NativeAppInstallAd: a placeholder ad whose texts name themselves.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd() {}

    public CharSequence getHeadline() { return "Ad placeholder"; }
    public CharSequence getBody() { return "Ad placeholder body"; }
    public List<NativeAd.Image> getImages() { return placeholderImages(); }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
