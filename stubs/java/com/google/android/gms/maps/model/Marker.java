// Stand-in for Google Play services' maps Marker: a marker placed on a map that draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    public Marker() {}

    public void showInfoWindow() {}
}
