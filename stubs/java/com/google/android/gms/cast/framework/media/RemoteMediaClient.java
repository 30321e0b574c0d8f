// Stand-in for Google Play services' Cast RemoteMediaClient: plays media on a Cast device. No device
// is ever connected here, so nothing is sent.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private RemoteMediaClient() {}

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {}
}
