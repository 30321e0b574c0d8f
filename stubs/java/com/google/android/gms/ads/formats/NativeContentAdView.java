// Stand-in for Google Play services' NativeContentAdView: a FrameLayout that remembers which of its
// views show the ad's headline, advertiser and image, and the ad shown.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    private View headlineView, advertiserView, imageView;
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) { super(context); }
    public NativeContentAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setImageView(View view) { imageView = view; }
    public View getImageView() { return imageView; }
    public void setNativeAd(NativeContentAd ad) { nativeAd = ad; }
}
