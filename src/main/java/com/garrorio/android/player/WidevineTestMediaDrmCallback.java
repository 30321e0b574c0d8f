package com.garrorio.android.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Licence callback for DASH streams, made for one content of one provider. The streams played here
 * carry no protected audio, so it is never asked for a licence.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
    }
}
