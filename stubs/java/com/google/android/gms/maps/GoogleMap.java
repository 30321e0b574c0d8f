// Stand-in for Google Play services' GoogleMap: takes the camera moves and markers it is given and draws
// nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    GoogleMap() {}

    public void setMyLocationEnabled(boolean enabled) {}

    public Marker addMarker(MarkerOptions options) { return new Marker(); }

    public void moveCamera(CameraUpdate update) {}

    public void animateCamera(CameraUpdate update) {}

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null) callback.onFinish();
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
