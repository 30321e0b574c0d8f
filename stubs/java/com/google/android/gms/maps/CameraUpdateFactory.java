// Stand-in for Google Play services' maps CameraUpdateFactory: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(); }
    public static CameraUpdate zoomIn() { return new CameraUpdate(); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(); }
}
