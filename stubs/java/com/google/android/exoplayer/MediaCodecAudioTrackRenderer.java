// Stands in for ExoPlayer v1's com.google.android.exoplayer.MediaCodecAudioTrackRenderer: the audio track
// of a media, holding the volume set through MSG_SET_VOLUME. No sound is made.
package com.google.android.exoplayer;

import android.net.Uri;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(Uri uri) {
        super(uri);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) volume = (Float) message;
    }
}
