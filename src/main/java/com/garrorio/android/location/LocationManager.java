/*
 * Callers chain on(activity) and notify(receiver) before get(), since get() and every later step
 * use both. get() either locates at once, shows the rationale, or requests permission; the
 * permission answer comes back through onRequestPermissionsResult, which locates or fails.
 * locate() listens to every enabled source and arms a single timeout; fixes, whether the last
 * known one or fresh ones, go through onLocationChanged, which drops inaccurate ones and, unless
 * tracking, stops listening. The activity must forward onPause and onDestroy, or listeners and the
 * timeout outlive it.
 */
package com.garrorio.android.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.garrorio.android.utils.GarrorioLogUtils;

/**
 * Finds the device's location with Android's location service for one activity and reports to a
 * LocationReceiver. The activity forwards its lifecycle, permission and activity results here.
 */
public class LocationManager implements LocationListener {

    /**
     * Codes passed to LocationReceiver.onLocationFailed.
     */
    public static final int FAIL_PERMISSION_DENIED = 1, FAIL_PROVIDERS_DISABLED = 2, FAIL_TIMEOUT = 3;
    /**
     * Log types for setLogType: nothing, failures only, everything.
     */
    public static final int LOG_NONE = 0, LOG_FAILURES = 1, LOG_ALL = 2;

    private static final String TAG = "LocationManager";
    /**
     * The activity must forward its results with these codes; other codes are ignored here.
     */
    private static final int REQUEST_PERMISSION = 7002, REQUEST_SETTINGS = 7003;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Sources in the order of LocationConfiguration's wait periods.
     */
    private static final String[] PROVIDERS = {android.location.LocationManager.PASSIVE_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER};
    /**
     * Static, so one setting covers every instance.
     */
    private static int logType = LOG_NONE;

    private final LocationConfiguration mConfiguration;
    /**
     * Posted on the main looper, where updates are also delivered, so the timeout and a fix never
     * run at the same time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private LocationReceiver mReceiver;
    private android.location.LocationManager mSystem;

    /**
     * Fires only when no accurate fix cancelled it within the wait; listening ends before the
     * failure is reported.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stop();
            fail(FAIL_TIMEOUT);
        }
    };

    public LocationManager(LocationConfiguration configuration) {
        mConfiguration = configuration;
    }

    public static void setLogType(int type) {
        logType = type;
    }

    public LocationManager on(Activity activity) {
        mActivity = activity;
        // Without this call, mSystem and mActivity stay null and get(), locate() and the dialogs
        // cannot work.
        mSystem = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return this;
    }

    public LocationManager notify(LocationReceiver receiver) {
        mReceiver = receiver;
        return this;
    }

    /**
     * Looks for a location, asking for the location permission first when it is missing.
     */
    public void get() {
        if (hasPermission()) {
            // true means the permission was already held; onRequestPermissionsResult passes false
            // after a fresh grant.
            mReceiver.onPermissionGranted(true);
            locate(true);
        } else if (mConfiguration.rationalMessage != null
                && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, PERMISSIONS[0])) {
            // Cancelling the rationale dialog reports FAIL_PERMISSION_DENIED; OK asks the system
            // again.
            ask(mConfiguration.rationalMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_PERMISSION);
                }
            }, FAIL_PERMISSION_DENIED);
        } else {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_PERMISSION);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // The permission is read again rather than from grantResults, so granting only coarse
        // location also counts.
        if (hasPermission()) {
            mReceiver.onPermissionGranted(false);
            locate(true);
        } else {
            fail(FAIL_PERMISSION_DENIED);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            // The result code is ignored and no dialog is offered this time, so a user who left
            // the sources off gets FAIL_PROVIDERS_DISABLED instead of being asked again.
            locate(false);
        }
    }

    /**
     * Looks for a fresh location when the permission is held; never asks for it.
     */
    public void onResume() {
        // mActivity is null before on() and after onDestroy, so nothing runs then.
        if (mActivity != null && hasPermission()) {
            locate(false);
        }
    }

    public void onPause() {
        stop();
    }

    public void onDestroy() {
        stop();
        mActivity = null;
        mReceiver = null;
    }

    private boolean hasPermission() {
        // Either permission is enough to try.
        return PermissionManager.hasPermissions(mActivity, PERMISSIONS[0]) || PermissionManager.hasPermissions(mActivity, PERMISSIONS[1]);
    }

    /**
     * Reports the best last known fix when it is accurate enough, else listens to every enabled
     * source until one is or the wait runs out. With network and GPS both off it offers the
     * location settings when asked to (interactive) and a GPS message is set, else fails.
     */
    private void locate(boolean interactive) {
        // Clears any earlier timeout and listeners so repeated calls leave only one of each.
        stop();
        // The passive source alone is not enough; network or GPS must be on.
        if (!mSystem.isProviderEnabled(PROVIDERS[1]) && !mSystem.isProviderEnabled(PROVIDERS[2])) {
            if (interactive && mConfiguration.gpsMessage != null) {
                ask(mConfiguration.gpsMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS);
                    }
                }, FAIL_PROVIDERS_DISABLED);
            } else {
                fail(FAIL_PROVIDERS_DISABLED);
            }
            return;
        }
        // Among last known fixes, the newest wins, not the most accurate.
        Location best = null;
        long wait = 0;
        for (int i = 0; i < PROVIDERS.length; i++) {
            try {
                if (mSystem.isProviderEnabled(PROVIDERS[i])) {
                    Location last = mSystem.getLastKnownLocation(PROVIDERS[i]);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                    // Zero minimum time and distance: every update is delivered.
                    mSystem.requestLocationUpdates(PROVIDERS[i], 0, 0, this, Looper.getMainLooper());
                    // Example: waits of 20 s, 20 s and 60 s with only network and GPS on give a
                    // timeout of 60000 ms.
                    wait = Math.max(wait, mConfiguration.waitPeriods[i]);
                }
            } catch (SecurityException e) {
                log(LOG_FAILURES, PROVIDERS[i] + ": " + e.getMessage());
            }
        }
        // Posted before the last known fix is reported so that report can cancel it; if every
        // source threw, wait stays 0 and the timeout fires at once.
        mHandler.postDelayed(mTimeout, wait);
        if (isAccurate(best)) {
            onLocationChanged(best);
        }
    }

    private boolean isAccurate(Location location) {
        // A fix without accuracy data passes; with minAccuracy 300, 250 m passes and 350 m is
        // dropped.
        return location != null && (!location.hasAccuracy() || location.getAccuracy() <= mConfiguration.minAccuracy);
    }

    private void stop() {
        mHandler.removeCallbacks(mTimeout);
        if (mSystem != null) {
            mSystem.removeUpdates(this);
        }
    }

    private void fail(int type) {
        log(LOG_FAILURES, "failed: " + type);
        if (mReceiver != null) {
            mReceiver.onLocationFailed(type);
        }
    }

    private void ask(String message, DialogInterface.OnClickListener onYes, final int failType) {
        // Not cancelable, so only the buttons close it: OK runs onYes, Cancel reports failType.
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onYes)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fail(failType);
                    }
                })
                .show();
    }

    private static void log(int level, String message) {
        // Example: with LOG_FAILURES, failure messages (level 1) are logged but fixes (level 2)
        // are not.
        if (logType >= level) {
            GarrorioLogUtils.d(TAG, message);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Dropped fixes leave the timeout running, so a stream of poor fixes still ends in
        // FAIL_TIMEOUT.
        if (!isAccurate(location) || mReceiver == null) {
            return;
        }
        log(LOG_ALL, "location: " + location);
        mHandler.removeCallbacks(mTimeout);
        // With keepTracking, updates go on but the timeout is already gone, so no failure follows
        // later.
        if (!mConfiguration.keepTracking) {
            stop();
        }
        mReceiver.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mReceiver != null) {
            mReceiver.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (mReceiver != null) {
            mReceiver.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (mReceiver != null) {
            mReceiver.onProviderDisabled(provider);
        }
    }
}
