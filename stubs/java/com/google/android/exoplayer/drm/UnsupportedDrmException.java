// Stands in for ExoPlayer v1's com.google.android.exoplayer.drm.UnsupportedDrmException: the error for
// protected content the device can't play, with its reason.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
