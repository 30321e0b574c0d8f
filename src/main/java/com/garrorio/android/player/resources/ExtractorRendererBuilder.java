package com.garrorio.android.player.resources;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

/**
 * Builds the audio renderer for a plain media file or stream (mp3, m4a, ...) at the given uri.
 */
public class ExtractorRendererBuilder implements GarrorioPlayer.RendererBuilder {

    private final Uri uri;

    // The renderer opens the uri itself; nothing is fetched here, so context and user agent are not kept.
    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(GarrorioPlayer player) {
        player.onRenderers(new MediaCodecAudioTrackRenderer(uri));
    }
}
