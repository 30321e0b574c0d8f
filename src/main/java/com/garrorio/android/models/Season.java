/*
 * Holds one TV series season: its texts, cover, links, like and comment counts, its videos as
 * Content items, and a Fanpage.Details for the series it belongs to.
 */
package com.garrorio.android.models;

import java.util.ArrayList;

/**
 * A season of a TV series.
 */
public class Season {

    /**
     * All fields have getters only. The like flag here is named isliked, unlike the liked fields
     * of Fanpage and Comment.
     */
    private String se_id, se_title, se_description, se_cast, se_date_added, cover, deepLink, shareUrl, likes, isliked, commentsCount;
    /**
     * artistVideos has the same name and type as Fanpage's video list.
     */
    private ArrayList<Content> artistVideos;
    private Fanpage.Details series_data;

    public String getSe_id() { return se_id; }
    public String getSe_title() { return se_title; }
    public String getSe_description() { return se_description; }
    public String getSe_cast() { return se_cast; }
    public String getSe_date_added() { return se_date_added; }
    public String getCover() { return cover; }
    public String getDeepLink() { return deepLink; }
    public String getShareUrl() { return shareUrl; }
    public String getLikes() { return likes; }
    public String getIsliked() { return isliked; }
    public String getCommentsCount() { return commentsCount; }
    public ArrayList<Content> getArtistVideos() { return artistVideos; }
    public Fanpage.Details getSeries_data() { return series_data; }
}
