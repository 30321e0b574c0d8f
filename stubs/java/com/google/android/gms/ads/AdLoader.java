// Stand-in for Google Play services' native AdLoader: a load delivers one placeholder native ad on the
// main looper, an app-install ad if that format is asked for, else a content ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;
    private boolean loading;

    AdLoader(Builder b) {
        appInstallListener = b.appInstallListener;
        contentListener = b.contentListener;
        adListener = b.adListener;
    }

    public boolean isLoading() { return loading; }

    /**
     * Every load succeeds here, unlike the SDK, which may report onAdFailedToLoad. When both
     * formats are requested, this stub always delivers the app-install ad.
     */
    public void loadAd(PublisherAdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (appInstallListener != null) appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd());
                else if (contentListener != null) contentListener.onContentAdLoaded(new NativeContentAd());
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public static final class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        /**
         * This stub ignores both the context and the ad unit id.
         */
        public Builder(Context context, String adUnitId) {}

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) { appInstallListener = l; return this; }
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) { contentListener = l; return this; }
        public Builder withAdListener(AdListener listener) { adListener = listener; return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
