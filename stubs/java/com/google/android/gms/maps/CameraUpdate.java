// Stand-in for Google Play services' maps CameraUpdate: a move of the camera, which a map that draws
// nothing takes as it is.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {}
}
