// Stands in for ExoPlayer v1's com.google.android.exoplayer.MediaCodecTrackRenderer: a track read from a
// uri. No codec is used: a local file must exist, anything else is taken as it is, and every media gets
// the same plain length.
package com.google.android.exoplayer;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    /** The length given to every media, as nothing is decoded to learn the real one. */
    public static final long DURATION_US = 180000L * 1000;

    private final Uri uri;

    protected MediaCodecTrackRenderer(Uri uri) {
        this.uri = uri;
    }

    @Override
    protected void doPrepare() throws ExoPlaybackException {
        String scheme = uri.getScheme();
        if ((scheme == null || "file".equals(scheme)) && !new File(String.valueOf(uri.getPath())).isFile()) {
            throw new ExoPlaybackException(new FileNotFoundException(uri.getPath()));
        }
    }

    @Override
    protected long getDurationUs() {
        return DURATION_US;
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName,
                Throwable cause) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
