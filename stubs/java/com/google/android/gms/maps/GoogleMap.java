// Stand-in for Google Play services' GoogleMap: keeps the camera and markers it is given and draws
// nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target;
    private float zoom = 2;
    private boolean myLocationEnabled;

    GoogleMap() {}

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        zoom = update.zoom >= 0 ? update.zoom : zoom + update.zoomBy;
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
