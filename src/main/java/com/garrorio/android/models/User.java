/*
 * Holds one person or page as a flat set of String fields, plus the isAd and isDiscoverMore flags
 * from GarrorioBaseModel, and is the base class of Fanpage. Some near-duplicate ids sit side by
 * side, such as id and userid or fanpageid and fan_page_id, and the class does not relate them.
 * Setters cover profile details, settings, follow state, credits, subscription and recent play, so
 * those are the values other code can change on a loaded user.
 */
package com.garrorio.android.models;

/**
 * A member, artist, channel or movie page owner as sent by the server, and the signed-in user
 * (login responses carry token and role at the top level).
 */
public class User extends GarrorioBaseModel {

    /**
     * token and role have getters only, so they cannot be changed on an existing instance.
     */
    private String id, userid, token, role, type, first_name, last_name, UserTitle, profile_pic, cover, email, status;
    /**
     * credits is a String, so changing it means parsing it and writing it back through setCredits.
     */
    private String fanpageid, fan_page_id, fanpagetitle, fb_id, credits, subscribed, artistBio, country, locate;
    /**
     * gcm_push, email_settings and message_settings are kept as raw Strings; nothing here
     * interprets their values.
     */
    private String gcm_push, email_settings, message_settings, distance, latitude, longitude, followersCount;
    /**
     * Of these, only isAlreadyFollowed and recentPlayed can be changed through setters;
     * followersAndPlays and hisOwn are read-only.
     */
    private String followersAndPlays, hisOwn, isAlreadyFollowed, invite_message, recentPlayed;
    /**
     * Set by the client for address-book contacts that are not members yet.
     */
    private boolean inviteUser;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getToken() { return token; }
    public String getRole() { return role; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getUserTitle() { return UserTitle; }
    public String getProfile_pic() { return profile_pic; }
    public void setProfile_pic(String profile_pic) { this.profile_pic = profile_pic; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getEmail() { return email; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getFanpageid() { return fanpageid; }
    public String getFan_page_id() { return fan_page_id; }
    public String getFanpagetitle() { return fanpagetitle; }
    public String getFb_id() { return fb_id; }
    public String getCredits() { return credits; }
    public void setCredits(String credits) { this.credits = credits; }

    /**
     * The server sends subscribed as "1" or "0".
     */
    public boolean isSubscribed() { return "1".equals(subscribed); }
    /**
     * setSubscribed stores the raw String. isSubscribed is true only for exactly "1", so "true", "
     * 1" or null all read as false.
     */
    public void setSubscribed(String subscribed) { this.subscribed = subscribed; }
    public String getArtistBio() { return artistBio; }
    public void setArtistBio(String artistBio) { this.artistBio = artistBio; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getLocate() { return locate; }
    public void setLocate(String locate) { this.locate = locate; }
    public String getGcm_push() { return gcm_push; }
    public void setGcm_push(String gcm_push) { this.gcm_push = gcm_push; }
    public String getEmail_settings() { return email_settings; }
    public void setEmail_settings(String email_settings) { this.email_settings = email_settings; }
    public String getMessage_settings() { return message_settings; }
    public void setMessage_settings(String message_settings) { this.message_settings = message_settings; }
    public String getDistance() { return distance; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getFollowersCount() { return followersCount; }
    public String getFollowersAndPlays() { return followersAndPlays; }
    public String getHisOwn() { return hisOwn; }
    public String getIsAlreadyFollowed() { return isAlreadyFollowed; }
    public void setIsAlreadyFollowed(String isAlreadyFollowed) { this.isAlreadyFollowed = isAlreadyFollowed; }
    public String getInvite_message() { return invite_message; }
    public String getRecentPlayed() { return recentPlayed; }
    public void setRecentPlayed(String recentPlayed) { this.recentPlayed = recentPlayed; }
    public boolean isInviteUser() { return inviteUser; }
    public void setInviteUser(boolean inviteUser) { this.inviteUser = inviteUser; }
}
