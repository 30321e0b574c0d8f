package com.garrorio.android.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Receives what a LocationManager finds out. onLocationFailed gets one of the
 * LocationManager.FAIL_* values.
 */
public interface LocationReceiver {

    void onLocationChanged(Location location);

    void onLocationFailed(int type);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
