// Stand-in for Google Play services' maps MarkerOptions: where a marker goes and what it says.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float anchorU, anchorV;
    String title, snippet;

    public MarkerOptions() {}

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
}
