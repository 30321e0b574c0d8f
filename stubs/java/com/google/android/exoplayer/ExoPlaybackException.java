// Stands in for ExoPlayer v1's com.google.android.exoplayer.ExoPlaybackException: the error a player
// reports to its listeners, carrying what went wrong as its cause.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
