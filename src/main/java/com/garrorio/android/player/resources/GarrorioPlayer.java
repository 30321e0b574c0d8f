package com.garrorio.android.player.resources;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer for the music service. prepare() asks the RendererBuilder for the renderers of the
 * media, and the player's state changes and errors are passed on to the listeners.
 */
public class GarrorioPlayer implements ExoPlayer.Listener {

    /** Builds the renderers of one media and hands them to the player through onRenderers. */
    public interface RendererBuilder {
        void buildRenderers(GarrorioPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Told of errors that are also reported to the listeners, with the detail of where they came from. */
    public interface InternalErrorListener {
        void onLoadError(IOException e);
    }

    /** Told when the media is prepared, with its duration in milliseconds. */
    public interface InfoListener {
        void onPrepared(long durationMs);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private TrackRenderer audioRenderer;
    private int lastState = ExoPlayer.STATE_IDLE;
    private boolean awaitingPrepared;
    private boolean backgrounded;
    private InternalErrorListener internalErrorListener;
    private InfoListener infoListener;
    private Id3MetadataListener id3MetadataListener;

    public GarrorioPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance();
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    /** The service shows no video, so this only records whether the player runs in the background. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setMute(Boolean mute) {
        if (audioRenderer != null) {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, mute ? 0f : 1f);
        }
    }

    public void prepare() {
        rendererBuilder.buildRenderers(this);
    }

    /** Called by the builders with the media's audio renderer. */
    void onRenderers(TrackRenderer audioRenderer) {
        this.audioRenderer = audioRenderer;
        awaitingPrepared = true;
        player.prepare(audioRenderer);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        player.release();
        audioRenderer = null;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        if (state == ExoPlayer.STATE_READY && awaitingPrepared) {
            awaitingPrepared = false;
            if (infoListener != null) {
                infoListener.onPrepared(player.getDuration());
            }
        }
        lastState = state;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (internalErrorListener != null && e.getCause() instanceof IOException) {
            internalErrorListener.onLoadError((IOException) e.getCause());
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }
}
