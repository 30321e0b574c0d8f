package com.garrorio.android.models;

/**
 * A movie page in the discover page's movies section.
 */
public class Movies extends GarrorioBaseModel {

    private String fanpageid, fanpagetitle, cover;

    public String getFanpageid() { return fanpageid; }
    public String getFanpagetitle() { return fanpagetitle; }
    public String getCover() { return cover; }
}
