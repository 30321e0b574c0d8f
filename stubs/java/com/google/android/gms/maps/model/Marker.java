// Stand-in for Google Play services' maps Marker: a marker placed on a map that draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) { this.options = options; }

    public void showInfoWindow() { infoWindowShown = true; }
}
