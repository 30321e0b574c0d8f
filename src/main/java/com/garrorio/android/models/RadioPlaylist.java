/*
 * Holds an editorial playlist with id, title, description, cover, share link and deep link, and
 * inherits the isAd and isDiscoverMore flags from GarrorioBaseModel.
 */
package com.garrorio.android.models;

/**
 * An editorial playlist (radio playlists, all playlists, search results).
 */
public class RadioPlaylist extends GarrorioBaseModel {

    /**
     * Every field has a setter, so an instance can be filled in field by field as well as read.
     */
    private String id, title, description, cover, shareUrl, deepLink;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getDeepLink() { return deepLink; }
    public void setDeepLink(String deepLink) { this.deepLink = deepLink; }
}
