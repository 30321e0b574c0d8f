/*
 * Holds one blog post as a Content subtype, keeping its own id, title, body, author, date, status,
 * image, comment count and link as strings. Its id and title accessors override Content's, so they
 * read and write the post fields here rather than Content's id and title.
 */
package com.garrorio.android.models;

public class Blog extends Content {

    private String post_link;
    /**
     * Each value is stored exactly as given, with no parsing or checks, so null or empty strings
     * stay as they are.
     */
    private String ID, post_author, post_date, post_content, post_title, post_status, post_image, comment_count;

    public String getPost_status() {
        return post_status;
    }

    public void setPost_status(String post_status) {
        this.post_status = post_status;
    }

    public String getImage() {
        return post_image;
    }

    public void setImage(String post_image) {
        this.post_image = post_image;
    }

    public String getDate() {
        return post_date;
    }

    public void setDate(String post_date) {
        this.post_date = post_date;
    }


    public String getBody() {
        return post_content;
    }

    public void setBody(String post_content) {
        this.post_content = post_content;
    }

    @Override
    public String getTitle() {
        return post_title;
    }

    @Override
    public void setTitle(String post_title) {
        this.post_title = post_title;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void setId(String ID) {
        this.ID = ID;
    }

    public String getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getAuthor() {
        return post_author;
    }

    public void setAuthor(String post_author) {
        this.post_author = post_author;
    }

    public String getPost_link() {
        return post_link;
    }


}
