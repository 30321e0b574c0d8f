/*
 * Holds three independent playback flags for next, previous and suggestions, all false until set.
 * Nothing here stops more than one flag from being true at the same time.
 */
package com.garrorio.android.events;

public class MusicServiceEvents {
   private boolean  mPlaySuggestions = false;
    private boolean mPlayNext = false;
    private boolean mPlayPrevious = false;

    public boolean isPlayNext() {
        return mPlayNext;
    }

    public void setPlayNext(boolean playNext) {
        mPlayNext = playNext;
    }

    public boolean isPlayPrevious() {
        return mPlayPrevious;
    }

    public void setPlayPrevious(boolean playPrevious) {
        mPlayPrevious = playPrevious;
    }

    public boolean isPlaySuggestions() {
        return mPlaySuggestions;
    }

    public void setPlaySuggestions(boolean playSuggestions) {
        mPlaySuggestions = playSuggestions;
    }
}
