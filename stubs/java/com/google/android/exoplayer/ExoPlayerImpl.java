// Stands in for ExoPlayer v1's com.google.android.exoplayer.ExoPlayerImpl: the player behind
// ExoPlayer.Factory. It prepares its renderers (no decoding), takes the longest track as the duration and
// advances the position with the clock (SystemClock.elapsedRealtime) while ready and set to play, reaching
// STATE_ENDED at the duration. State changes and errors reach the listeners through a Handler on its looper.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private TrackRenderer[] renderers;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long durationMs = UNKNOWN_TIME, positionMs, positionAtMs;
    private final Runnable ready = () -> change(playWhenReady, STATE_READY);
    private final Runnable end = () -> {
        change(playWhenReady, STATE_ENDED);
        positionMs = durationMs;
    };

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override public void addListener(Listener listener) { listeners.add(listener); }

    @Override
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        positionMs = 0;
        durationMs = UNKNOWN_TIME;
        change(playWhenReady, STATE_PREPARING);
        handler.post(() -> {
            try {
                long duration = 0;
                for (TrackRenderer renderer : this.renderers) {
                    renderer.doPrepare();
                    duration = Math.max(duration, renderer.getDurationUs() / 1000);
                }
                durationMs = duration;
                change(playWhenReady, STATE_READY);
            } catch (ExoPlaybackException e) {
                change(playWhenReady, STATE_IDLE);
                handler.post(() -> {
                    for (Listener listener : listeners) listener.onPlayerError(e);
                });
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) change(playWhenReady, state);
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }

    /** Once prepared, a seek buffers briefly and then is ready again at the new position. */
    @Override
    public void seekTo(long positionMs) {
        boolean prepared = state == STATE_READY || state == STATE_BUFFERING || state == STATE_ENDED;
        if (prepared) change(playWhenReady, STATE_BUFFERING);
        this.positionMs = Math.max(0, durationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, durationMs));
        if (prepared) {
            handler.removeCallbacks(ready);
            handler.post(ready);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        renderers = null;
        state = STATE_IDLE;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    @Override public long getDuration() { return durationMs; }

    @Override
    public long getCurrentPosition() {
        return running() ? Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - positionAtMs) : positionMs;
    }

    /** Nothing is loaded, so once the duration is known the whole media counts as buffered. */
    @Override public int getBufferedPercentage() { return durationMs == UNKNOWN_TIME ? 0 : 100; }

    private boolean running() { return playWhenReady && state == STATE_READY; }

    private void change(boolean playWhenReady, int state) {
        positionMs = getCurrentPosition();
        positionAtMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        this.state = state;
        handler.removeCallbacks(end);
        if (running()) handler.postDelayed(end, durationMs - positionMs);
        handler.post(() -> {
            for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        });
    }
}
