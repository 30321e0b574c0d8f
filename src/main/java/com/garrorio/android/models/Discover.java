/*
 * Bundles eleven lists of different model types into one object filled through its constructor.
 * The getters return the stored list objects themselves. A caller that adds to or clears a
 * returned list therefore changes what every other holder of this Discover sees. Any list can be
 * null if null was passed in, because nothing here substitutes an empty list.
 */
package com.garrorio.android.models;

import java.util.ArrayList;

public class Discover {

    private ArrayList<RadioPlaylist> playlists;
    private ArrayList<Content> topHits, new_arrivals, videos;
    private ArrayList<Movies> movies;
    private ArrayList<User> active_members, tv_series, artists, nearby_people;
    private ArrayList<Blog> blogs;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace it
     * without going through the accessors.
     */
    ArrayList<Messages.Threads> messages;

    /**
     * Arguments bind by position, and tv_series comes before active_members here, the reverse of
     * the field order. Swapping the two still compiles because both are User lists. Each list is
     * kept by reference, not copied.
     */
    public Discover(ArrayList<RadioPlaylist> playlists, ArrayList<Content> topHits, ArrayList<Content> new_arrivals, ArrayList<Content> videos
            , ArrayList<Movies> movies, ArrayList<User> tv_series, ArrayList<User> active_members, ArrayList<User> artists, ArrayList<Blog> blogs,
                    ArrayList<User> nearby_people, ArrayList<Messages.Threads> messages) {
        this.playlists = playlists;
        this.topHits = topHits;
        this.new_arrivals = new_arrivals;
        this.videos = videos;
        this.movies = movies;
        this.active_members = active_members;
        this.tv_series = tv_series;
        this.artists = artists;
        this.blogs = blogs;
        this.nearby_people = nearby_people;
        this.messages =messages;
    }

    public ArrayList<User> getNearby_people() {
        return nearby_people;
    }

    public void setNearby_people(ArrayList<User> nearby_people) {
        this.nearby_people = nearby_people;
    }

    public ArrayList<Messages.Threads> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Messages.Threads> messages) {
        this.messages = messages;
    }

    public ArrayList<User> getActive_members() {
        return active_members;
    }

    public void setActive_members(ArrayList<User> active_members) {
        this.active_members = active_members;
    }

    public ArrayList<RadioPlaylist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<RadioPlaylist> playlists) {
        this.playlists = playlists;
    }

    public ArrayList<Content> getTopHits() {
        return topHits;
    }

    public void setTopHits(ArrayList<Content> topHits) {
        this.topHits = topHits;
    }

    public ArrayList<Content> getNew_arrivals() {
        return new_arrivals;
    }

    public void setNew_arrivals(ArrayList<Content> new_arrivals) {
        this.new_arrivals = new_arrivals;
    }

    public ArrayList<Content> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Content> videos) {
        this.videos = videos;
    }

    public ArrayList<Movies> getMovies() {
        return movies;
    }

    public void setMovies(ArrayList<Movies> movies) {
        this.movies = movies;
    }

    public ArrayList<User> getTv_series() {
        return tv_series;
    }

    public void setTv_series(ArrayList<User> tv_series) {
        this.tv_series = tv_series;
    }

    /**
     * artists and blogs have getters but no setters, so they can only be supplied through the
     * constructor.
     */
    public ArrayList<User> getArtists() {
        return artists;
    }

    public ArrayList<Blog> getBlogs() {
        return blogs;
    }
}
