/*
 * Holds a read-only event listing of title, link, cover image, place, organizer, start date and
 * time range, all as Strings.
 */
package com.garrorio.android.models;

/**
 * An event listing (events and galleries responses).
 */
public class Events {

    private String title, link, cover, location, organizer, start_date, from_time, to_time;

    public String getTitle() { return title; }
    public String getLink() { return link; }
    public String getCover() { return cover; }
    public String getLocation() { return location; }
    public String getOrganizer() { return organizer; }
    public String getStart_date() { return start_date; }
    public String getFrom_time() { return from_time; }
    public String getTo_time() { return to_time; }
}
