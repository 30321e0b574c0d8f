/*
 * Static pass-throughs that unwrap a RemoteControlClientCompat with getRemoteControlClient and
 * register or unregister the platform client it holds with the given AudioManager.
 */
package com.garrorio.android.music;

import android.media.AudioManager;

/**
 * Registers and unregisters a RemoteControlClientCompat with the audio manager.
 */
public class RemoteControlHelper {

    /**
     * Neither method checks for null, so a null manager or compat client throws
     * NullPointerException.
     */
    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.unregisterRemoteControlClient(client.getRemoteControlClient());
    }
}
