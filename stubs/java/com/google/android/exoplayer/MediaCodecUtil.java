// Stands in for ExoPlayer v1's com.google.android.exoplayer.MediaCodecUtil: only its DecoderQueryException,
// which the app tells apart when a decoder fails. No codec is ever queried here.
package com.google.android.exoplayer;

public final class MediaCodecUtil {
    private MediaCodecUtil() {}

    public static class DecoderQueryException extends Exception {}
}
