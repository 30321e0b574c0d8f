/*
 * Holds one read-only playlist entry with its owner, cover, song count, likes, share link and an
 * operations field.
 */
package com.garrorio.android.models;

/**
 * A user's playlist. playType is "Audio" or "Video".
 */
public class Playlist {

    /**
     * Counts and the liked flag are Strings. playType is plain text, so an equals check treats
     * "Audio" and "audio" as different values.
     */
    private String id, title, cover, user_id, playType, songsCount, likes, liked, shareUrl, operations;
    private int isAd;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getCover() { return cover; }
    public String getUser_id() { return user_id; }
    public String getPlayType() { return playType; }
    public String getSongsCount() { return songsCount; }
    public String getLikes() { return likes; }
    public String getLiked() { return liked; }
    public String getShareUrl() { return shareUrl; }
    public String getOperations() { return operations; }
    public int getIsAd() { return isAd; }
}
