package com.garrorio.android.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Licence callback for SmoothStreaming streams. The streams played here carry no protected audio, so it
 * is never asked for a licence.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {
}
