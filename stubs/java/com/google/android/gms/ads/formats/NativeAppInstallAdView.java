// Stand-in for Google Play services' NativeAppInstallAdView: a FrameLayout that remembers which of its
// views show the ad's headline, body and image, and the ad shown.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private View headlineView, bodyView, imageView;
    private NativeAppInstallAd nativeAd;

    public NativeAppInstallAdView(Context context) { super(context); }
    public NativeAppInstallAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getBodyView() { return bodyView; }
    public void setImageView(View view) { imageView = view; }
    public View getImageView() { return imageView; }
    public void setNativeAd(NativeAppInstallAd ad) { nativeAd = ad; }
}
