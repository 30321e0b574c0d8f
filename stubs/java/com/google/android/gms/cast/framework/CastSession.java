// Stand-in for Google Play services' CastSession: a session with a Cast device. No device is ever
// found here, so none is made.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private CastSession() {}

    public boolean isConnected() { return false; }
    public RemoteMediaClient getRemoteMediaClient() { return null; }
}
