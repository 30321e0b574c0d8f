/*
 * Listens to a GarrorioPlayer and writes each callback as one debug or error log line, stamping
 * most of them with the seconds elapsed since startSession. startSession must be called before the
 * player reports anything: until then the start time is zero, so stamps count from device boot.
 * Video size changes are logged without a stamp.
 */
package com.garrorio.android.player;

import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;
import com.garrorio.android.player.resources.GarrorioPlayer;
import com.garrorio.android.utils.GarrorioLogUtils;

import java.io.IOException;

/**
 * Logs the player's events, each stamped with the seconds since the session started.
 */
public class EventLogger implements GarrorioPlayer.Listener, GarrorioPlayer.InfoListener,
        GarrorioPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    /**
     * Set by startSession from elapsedRealtime, a boot-relative clock that keeps counting through
     * deep sleep and ignores wall-clock changes.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        GarrorioLogUtils.d(TAG, "start [0]");
    }

    public void endSession() {
        GarrorioLogUtils.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        GarrorioLogUtils.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
    }

    @Override
    public void onError(Exception e) {
        GarrorioLogUtils.e(TAG, "playerFailed [" + getSessionTimeString() + "] " + e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        GarrorioLogUtils.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onPrepared(long durationMs) {
        GarrorioLogUtils.d(TAG, "prepared [" + getSessionTimeString() + ", duration " + durationMs + " ms]");
    }

    @Override
    public void onLoadError(IOException e) {
        GarrorioLogUtils.e(TAG, "loadError [" + getSessionTimeString() + "] " + e);
    }

    private String getSessionTimeString() {
        // Elapsed milliseconds divided by 1000 as a float, shown with two decimals: 1234 ms gives
        // "1.23". String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    private String getStateString(int state) {
        // Single-letter codes keep state lines short; any value other than these five ExoPlayer
        // states is logged as "?".
        switch (state) {
            case ExoPlayer.STATE_BUFFERING: return "B";
            case ExoPlayer.STATE_ENDED: return "E";
            case ExoPlayer.STATE_IDLE: return "I";
            case ExoPlayer.STATE_PREPARING: return "P";
            case ExoPlayer.STATE_READY: return "R";
            default: return "?";
        }
    }
}
