/*
 * Background service that logs its lifecycle and reads each intent's extras on the worker thread
 * without acting on them. It returns START_STICKY instead of the base class's own result, so the
 * system may restart it after it is killed.
 */
package com.garrorio.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.garrorio.android.utils.GarrorioLogUtils;

public class GarrorioIntentService extends IntentService {

    public GarrorioIntentService() {
        super("GarrorioIntentService");
    }

    @Override
    public void onCreate() {
        GarrorioLogUtils.i("Garrorio", "GarrorioIntentService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GarrorioLogUtils.i("Garrorio", "GarrorioIntentService onStartCommand");
        // The super call still queues the intent for onHandleIntent; only its return value is
        // replaced. After a sticky restart the system may deliver a null intent.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GarrorioLogUtils.i("Garrorio", "GarrorioIntentService onHandleIntent");
        try {
            // A null intent from a sticky restart makes getExtras throw here. The catch prints the
            // trace and the intent is dropped.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.isEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        GarrorioLogUtils.i("Garrorio", "GarrorioIntentService onTaskRemoved");
    }
}
