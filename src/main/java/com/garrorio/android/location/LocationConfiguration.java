package com.garrorio.android.location;

/**
 * How a LocationManager looks for a location. Wait periods are set per source: 1 passive (fixes
 * other apps asked for), 2 network, 3 GPS; a request gives up after the longest wait among the
 * sources it listens to.
 */
public class LocationConfiguration {

    boolean keepTracking;
    float minAccuracy = 300;
    long[] waitPeriods = {20 * 1000, 20 * 1000, 20 * 1000};
    String gpsMessage, rationalMessage;

    /**
     * false: stop after the first fix good enough; true: keep reporting fixes.
     */
    public LocationConfiguration keepTracking(boolean keepTracking) {
        this.keepTracking = keepTracking;
        return this;
    }

    /**
     * Fixes less accurate than this many metres are not reported.
     */
    public LocationConfiguration setMinAccuracy(float minAccuracy) {
        this.minAccuracy = minAccuracy;
        return this;
    }

    public LocationConfiguration setWaitPeriod(int source, long milliseconds) {
        waitPeriods[source - 1] = milliseconds;
        return this;
    }

    /**
     * Asked when location services are off, offering to open their settings.
     */
    public LocationConfiguration setGPSMessage(String gpsMessage) {
        this.gpsMessage = gpsMessage;
        return this;
    }

    /**
     * Shown before asking again for a location permission the user turned down.
     */
    public LocationConfiguration setRationalMessage(String rationalMessage) {
        this.rationalMessage = rationalMessage;
        return this;
    }
}
