// Stand-in for Google Play services' Cast MediaInfo: what a receiver would play.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final long UNKNOWN_DURATION = -1L;

    final String contentId, contentType;
    final int streamType;
    final MediaMetadata metadata;
    final long streamDuration;

    MediaInfo(Builder b) {
        contentId = b.contentId; contentType = b.contentType; streamType = b.streamType;
        metadata = b.metadata; streamDuration = b.streamDuration;
    }

    public static class Builder {
        private final String contentId;
        private String contentType;
        private int streamType;
        private MediaMetadata metadata;
        private long streamDuration;

        /**
         * Any content id is kept here, while the public class throws IllegalArgumentException for
         * a null or empty one.
         */
        public Builder(String contentId) { this.contentId = contentId; }

        public Builder setStreamType(int streamType) { this.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { this.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { this.metadata = metadata; return this; }
        public Builder setStreamDuration(long duration) { streamDuration = duration; return this; }
        public MediaInfo build() { return new MediaInfo(this); }
    }
}
