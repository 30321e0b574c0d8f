/*
 * Holds a read-only radio station entry with its stream link; it keeps its own int isAd flag
 * rather than extending GarrorioBaseModel.
 */
package com.garrorio.android.models;

/**
 * A radio station (radioStations response).
 */
public class FMRadio {

    private String id, title, frequency, thumbnail, streamlink, linkUrl;
    private int isAd;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getFrequency() { return frequency; }
    public String getThumbnail() { return thumbnail; }
    public String getStreamlink() { return streamlink; }
    public String getLinkUrl() { return linkUrl; }
    public int getIsAd() { return isAd; }
}
