/*
 * Holds one comment: its author's id, names and picture, the text and date, the like count and the
 * liked state, all kept as Strings.
 */
package com.garrorio.android.models;

/**
 * A comment on content or a page.
 */
public class Comment {

    /**
     * id, user_id and date have getters only, while the text, author names, picture and like
     * fields also have setters, so those can be changed after the object is built.
     */
    private String id, user_id, comment, date, first_name, last_name, profile_pic, likes, liked;

    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getDate() { return date; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getProfile_pic() { return profile_pic; }
    public void setProfile_pic(String profile_pic) { this.profile_pic = profile_pic; }
    public String getLikes() { return likes; }
    public void setLikes(String likes) { this.likes = likes; }
    public String getLiked() { return liked; }
    public void setLiked(String liked) { this.liked = liked; }
}
