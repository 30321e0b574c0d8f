package com.garrorio.android.player.resources;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

/**
 * Builds the audio renderer for an HLS stream at the given url.
 */
public class HlsRendererBuilder implements GarrorioPlayer.RendererBuilder {

    private final String url;

    // Nothing is fetched here, so context and user agent are not kept.
    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.url = url;
    }

    @Override
    public void buildRenderers(GarrorioPlayer player) {
        player.onRenderers(new MediaCodecAudioTrackRenderer(Uri.parse(url)));
    }
}
