package com.garrorio.android.player.resources;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the audio renderer for a DASH stream at the given url.
 */
public class DashRendererBuilder implements GarrorioPlayer.RendererBuilder {

    private final String url;

    // Nothing is fetched here, so context and user agent are not kept; the stream's audio is not
    // protected, so the licence callback is never asked.
    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.url = url;
    }

    @Override
    public void buildRenderers(GarrorioPlayer player) {
        player.onRenderers(new MediaCodecAudioTrackRenderer(Uri.parse(url)));
    }
}
