/*
 * Supplies the Cast framework's options: the receiver app to launch, the media notification's
 * buttons, and the activity opened from the notification or the expanded controller. Notification
 * taps and expanded controls both lead to the home activity.
 */
package com.garrorio.android.receiver;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.garrorio.android.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context appContext) {
        // Order matters: setActions below refers to these entries by index, so 0 is skip next, 1
        // is toggle playback and 2 is stop casting.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(com.google.android.gms.cast.framework.media.MediaIntentReceiver.ACTION_SKIP_NEXT);
        buttonActions.add(com.google.android.gms.cast.framework.media.MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(com.google.android.gms.cast.framework.media.MediaIntentReceiver.ACTION_STOP_CASTING);

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, new int[]{1, 2})
                .setTargetActivityClassName(HomeActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(HomeActivity.class.getName())
                .build();

        // default media receiver application
        return new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {

        // Returning null adds no session providers beyond the Cast session itself.
        return null;
    }
}
