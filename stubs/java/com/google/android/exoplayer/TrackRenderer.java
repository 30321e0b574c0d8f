// Stands in for ExoPlayer v1's com.google.android.exoplayer.TrackRenderer: one track of a media that the
// player prepares and that tells the track's duration. Nothing is rendered.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    /** Opens the track's source; throws when it can't be had. */
    protected abstract void doPrepare() throws ExoPlaybackException;

    protected abstract long getDurationUs();

    @Override
    public void handleMessage(int messageType, Object message) {}
}
