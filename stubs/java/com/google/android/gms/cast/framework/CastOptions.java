// Stand-in for Google Play services' CastOptions: the receiver app id and media options.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Unlike the public class, there are no getters such as getReceiverApplicationId.
 */
public class CastOptions {
    final String receiverApplicationId;
    final CastMediaOptions mediaOptions;

    CastOptions(Builder b) { receiverApplicationId = b.receiverApplicationId; mediaOptions = b.mediaOptions; }

    public static final class Builder {
        private String receiverApplicationId;
        private CastMediaOptions mediaOptions;

        public Builder setReceiverApplicationId(String id) { receiverApplicationId = id; return this; }
        public Builder setCastMediaOptions(CastMediaOptions options) { mediaOptions = options; return this; }
        public CastOptions build() { return new CastOptions(this); }
    }
}
