// Stand-in for Google Play services' NativeAd: the base of the placeholder native ads, with one plain
// placeholder image.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    NativeAd() {}

    static List<Image> placeholderImages() {
        List<Image> images = new ArrayList<>();
        images.add(new Image() {
            @Override
            public Drawable getDrawable() { return new ColorDrawable(Color.rgb(0x90, 0xA4, 0xAE)); }
        });
        return images;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
