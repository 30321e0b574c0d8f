package com.garrorio.android.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the "Cancel" action on the app's notifications. Removes the notification whose id
 * comes in the "notification_id" extra; an intent without that extra is ignored.
 */
public class GarrorioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("notification_id")) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("notification_id", 0));
        }
    }
}
