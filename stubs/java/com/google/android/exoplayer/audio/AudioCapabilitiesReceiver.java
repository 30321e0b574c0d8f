// Stands in for ExoPlayer v1's com.google.android.exoplayer.audio.AudioCapabilitiesReceiver: listens to the
// HDMI audio plug broadcast and tells its listener when the audio output's capabilities change.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final BroadcastReceiver receiver;
    private AudioCapabilities capabilities;

    public AudioCapabilitiesReceiver(Context context, final Listener listener) {
        this.context = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                AudioCapabilities now = AudioCapabilities.of(intent);
                if (!now.equals(capabilities)) {
                    capabilities = now;
                    listener.onAudioCapabilitiesChanged(now);
                }
            }
        };
    }

    public void register() {
        // This stub returns nothing, unlike ExoPlayer v1, whose register() returns the current
        // capabilities. Here they are only stored for later broadcasts to compare against.
        capabilities = AudioCapabilities.of(
                context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
