/*
 * Forwards every broadcast it receives to GarrorioFirebaseMessagingService as a wakeful service
 * and reports RESULT_OK back to the sender.
 */
package com.garrorio.android.firebase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GarrorioFirebaseMessagingService.class.getName());
        // Retargeting the incoming intent keeps its extras for the service.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
