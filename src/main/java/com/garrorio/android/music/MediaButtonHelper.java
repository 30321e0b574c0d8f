/*
 * Passes the registration and removal of a media-button receiver component straight to the given
 * AudioManager.
 */
package com.garrorio.android.music;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers and unregisters the receiver of the media buttons (headset, Bluetooth).
 */
public class MediaButtonHelper {

    /**
     * No API level check is made; the receiver is handed to the AudioManager as given.
     */
    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    /**
     * This should get the same ComponentName that was registered, so the AudioManager removes that
     * receiver.
     */
    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
