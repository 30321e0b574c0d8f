package com.garrorio.android.models;

/**
 * Flags shared by list items: isAd is 1 for an ad slot sent by the server, isDiscoverMore is 1 for
 * the "discover more" tile the client appends to a home section.
 */
public class GarrorioBaseModel {

    private int isAd, isDiscoverMore;

    public int isAd() { return isAd; }

    public int isDiscoverMore() { return isDiscoverMore; }

    public void setIsDiscoverMore(int isDiscoverMore) { this.isDiscoverMore = isDiscoverMore; }
}
