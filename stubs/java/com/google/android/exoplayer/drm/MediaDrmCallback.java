// Stands in for ExoPlayer v1's com.google.android.exoplayer.drm.MediaDrmCallback: the type of the licence
// callback the app hands to its DASH and SmoothStreaming builders. The stand-in renderers play no
// protected content, so no licence request is ever made through it.
package com.google.android.exoplayer.drm;

public interface MediaDrmCallback {}
