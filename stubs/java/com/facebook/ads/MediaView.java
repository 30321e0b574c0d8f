// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView: shows a plain placeholder box naming the
// native ad it is given.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MediaView extends TextView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xC8, 0xD8, 0xE8));
        setTextColor(Color.BLACK);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setText(nativeAd.getAdTitle() + " media");
    }
}
