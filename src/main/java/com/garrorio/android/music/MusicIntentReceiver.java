/*
 * Turns system broadcasts into commands for the music service. When audio output is about to
 * become noisy, for example when headphones are unplugged, it shows a short toast and sends a
 * pause action. For media button broadcasts it maps the key code to a service action. Each command
 * is delivered by starting the service with an intent from MusicServiceUtils.getIntent that
 * carries the action string. Any exception in between is printed and not rethrown.
 */
package com.garrorio.android.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            if (intent.getAction().equals(
                    android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
                // send an intent to our MusicService telling it to pause the audio
                ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.PAUSE"));
            } else  if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
                // A media button broadcast without extras makes getExtras() return null, so this
                // throws and ends in the catch block.
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                // Only ACTION_DOWN events go on, so one press and release of a button sends one
                // command, not two.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }

                if (keyEvent != null) {
                    // Headset hook and play/pause both toggle playback, stop sends a forced stop,
                    // next skips and previous rewinds; any other key code is ignored.
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.TOGGLE_PLAYBACK"));
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.PLAY"));
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.PAUSE"));
                            break;

                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.STOP_FORCE"));
                            break;

                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.SKIP"));
                             break;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            ctx.startService(MusicServiceUtils.getIntent(ctx, "com.garrorio.android.musicplayer.action.REWIND"));
                            break;

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
