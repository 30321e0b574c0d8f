package com.garrorio.android.music;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The remote control (lock screen) of the playing song: its playback state, transport keys and
 * metadata, kept in a RemoteControlClient that sends media buttons to the given intent.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient mClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        mClient = new RemoteControlClient(mediaButtonIntent);
    }

    /** Edits the metadata; nothing shows until apply(). */
    public static class MetadataEditorCompat {

        public static final int METADATA_KEY_ARTWORK = RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK;

        private final RemoteControlClient.MetadataEditor mEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            mEditor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mEditor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mClient.editMetadata(startEmpty));
    }

    public void setPlaybackState(int state) {
        mClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mClient.setTransportControlFlags(transportControlFlags);
    }

    RemoteControlClient getRemoteControlClient() {
        return mClient;
    }
}
