/*
 * Tracks one offline-stream task and its notification id; the completed and canceled flags both
 * start false.
 */
package com.garrorio.android.utils;

class OfflineStreamReferences {
    boolean mCompleted;
    boolean mCanceled;
    DownloadStreamSong mSong;
    int mNotificationID;

    OfflineStreamReferences(int notificationID, DownloadStreamSong song) {
        this.mSong = song;
        this.mCompleted = false;
        this.mCanceled = false;

        this.mNotificationID = notificationID;
    }
}
