/*
 * Extends User with the page's own texts, String counters and nested lists: songs, videos, albums,
 * recent songs and series as Content lists, plus events, followers, seasons and movie or series
 * details. Only the title, like state, comment and follower counts and the seasons have setters,
 * so these are the values other code can update after the page is loaded. No list is created here,
 * so each one is null until it is filled in.
 */
package com.garrorio.android.models;

import java.util.ArrayList;

/**
 * An artist, channel, movie, TV series or petition page (fanpageInfo in the fanpage response). It
 * is followed like a user, so the ids, cover, type and follow flags are User's. Counts are kept as
 * Strings like the rest of the models.
 */
public class Fanpage extends User {

    /**
     * title is a separate field from User's fanpagetitle; this class does not keep the two in
     * sync.
     */
    private String forRateId, title, alias, bio, tags, deepLink;
    /**
     * Counters are Strings, so changing one means parsing it and writing it back, for example
     * setLikes(String.valueOf(Integer.parseInt(getLikes()) + 1)) turns "4" into "5"; a null or
     * non-numeric value makes parseInt throw.
     */
    private String likes, liked, commentsCount, fanpageFollowersCount, songsplays, videosplays;
    /**
     * The getters return the stored lists themselves, not copies, so a caller that edits a
     * returned list changes this page.
     */
    private ArrayList<Content> artistSongs, artistVideos, artistAlbums, recentSongs, chennalTvSeries;
    private ArrayList<Events> artistEvents;
    private ArrayList<User> followers;
    private ArrayList<Season> seasons;
    /**
     * movie_data and series_data share the Details type; Season also holds a Details for its
     * series.
     */
    private Details movie_data, series_data;

    /**
     * Movie or series facts shown on the detail screens.
     */
    public static class Details {
        private String title, bio, cast, language, primary_genre, release_date, publish_date;

        public String getTitle() { return title; }
        public String getBio() { return bio; }
        public String getCast() { return cast; }
        public String getLanguage() { return language; }
        public String getPrimary_genre() { return primary_genre; }
        public String getRelease_date() { return release_date; }
        public String getPublish_date() { return publish_date; }
    }

    public String getForRateId() { return forRateId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAlias() { return alias; }
    public String getBio() { return bio; }
    public String getTags() { return tags; }
    public String getDeepLink() { return deepLink; }
    public String getLikes() { return likes; }
    public void setLikes(String likes) { this.likes = likes; }
    public String getLiked() { return liked; }
    public void setLiked(String liked) { this.liked = liked; }
    public String getCommentsCount() { return commentsCount; }
    public void setCommentsCount(String commentsCount) { this.commentsCount = commentsCount; }
    public String getFanpageFollowersCount() { return fanpageFollowersCount; }
    public void setFanpageFollowersCount(String fanpageFollowersCount) { this.fanpageFollowersCount = fanpageFollowersCount; }
    public String getSongsplays() { return songsplays; }
    public String getVideosplays() { return videosplays; }
    public ArrayList<Content> getArtistSongs() { return artistSongs; }
    public ArrayList<Content> getArtistVideos() { return artistVideos; }
    public ArrayList<Content> getArtistAlbums() { return artistAlbums; }
    public ArrayList<Content> getRecentSongs() { return recentSongs; }
    public ArrayList<Content> getChennalTvSeries() { return chennalTvSeries; }
    public ArrayList<Events> getArtistEvents() { return artistEvents; }
    public ArrayList<User> getFollowers() { return followers; }
    public ArrayList<Season> getSeasons() { return seasons; }
    /**
     * setSeasons replaces the whole list reference rather than merging into the old list.
     */
    public void setSeasons(ArrayList<Season> seasons) { this.seasons = seasons; }
    public Details getMovie_data() { return movie_data; }
    public Details getSeries_data() { return series_data; }
}
