// Stands in for ExoPlayer v1's com.google.android.exoplayer.metadata.id3.Id3Frame: one ID3 frame, by id.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
