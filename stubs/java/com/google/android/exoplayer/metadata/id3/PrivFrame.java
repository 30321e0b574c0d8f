// Stands in for ExoPlayer v1's com.google.android.exoplayer.metadata.id3.PrivFrame: a private ID3 frame,
// named by its owner.
package com.google.android.exoplayer.metadata.id3;

public final class PrivFrame extends Id3Frame {
    public final String owner;

    public PrivFrame(String owner) {
        super("PRIV");
        this.owner = owner;
    }
}
