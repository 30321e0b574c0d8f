// Stands in for ExoPlayer v1's com.google.android.exoplayer.audio.AudioCapabilities: the encodings and
// channel count the audio output takes, read from the HDMI audio plug broadcast; equal when both match.
package com.google.android.exoplayer.audio;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;

public final class AudioCapabilities {
    private static final AudioCapabilities DEFAULT = new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final int[] encodings;
    private final int maxChannelCount;

    private AudioCapabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings == null ? new int[0] : encodings.clone();
        Arrays.sort(this.encodings);
        this.maxChannelCount = maxChannelCount;
    }

    /** The capabilities an HDMI audio plug intent tells; without a plugged output, plain stereo PCM. */
    static AudioCapabilities of(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) return DEFAULT;
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AudioCapabilities && ((AudioCapabilities) o).maxChannelCount == maxChannelCount
                && Arrays.equals(((AudioCapabilities) o).encodings, encodings);
    }

    @Override
    public int hashCode() {
        return maxChannelCount + 31 * Arrays.hashCode(encodings);
    }
}
