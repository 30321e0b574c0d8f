package com.garrorio.android.models;

/**
 * A home slider entry (galleries response). linkType and galleryType say where a tap leads.
 */
public class Slider {

    private String title, link, linkType, galleryType, cover, location, start_date;

    public String getTitle() { return title; }
    public String getLink() { return link; }
    public String getLinkType() { return linkType; }
    public String getGalleryType() { return galleryType; }
    public String getCover() { return cover; }
    public String getLocation() { return location; }
    public String getStart_date() { return start_date; }
}
