// Stand-in for Google Play services' NativeContentAd: a placeholder ad whose texts name themselves.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
    public NativeContentAd() {}

    public CharSequence getHeadline() { return "Ad placeholder"; }
    public CharSequence getAdvertiser() { return "Ad placeholder advertiser"; }
    public List<NativeAd.Image> getImages() { return placeholderImages(); }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
