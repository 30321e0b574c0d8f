/*
 * Keeps a user's playlists in two lists, one for audio and one for video, and avoids duplicate ids
 * when adding. The getters and add methods replace a null list, which a setter can store, with a
 * new empty one, while the remove methods skip a null list. removePlaylist picks the list by play
 * type, the remove methods match ids exactly, and the add methods compare ids ignoring case.
 */
package com.garrorio.android.models;

import java.util.ArrayList;

public class UserPlaylists {

    ArrayList<Playlist> audio = new ArrayList<Playlist>();
    ArrayList<Playlist> video = new ArrayList<Playlist>();

    public UserPlaylists() {
    }

    public ArrayList<Playlist> getAudio() {
        if (audio == null) {
            audio = new ArrayList<Playlist>();
        }
        return audio;
    }

    public void setAudio(ArrayList<Playlist> audio) {
        this.audio = audio;
    }

    public void removePlaylist(Playlist playlist) {

        // Only the exact, case-sensitive value "video" selects the video list; any other play
        // type, such as "Video", is removed from the audio list instead.
        if (playlist.getPlayType().equals("video")) {
            removeVideo(playlist);
        } else {
            removeAudio(playlist);
        }
    }

    public boolean removeAudio(Playlist playlist) {
        try {
            if (audio != null && audio.size() > 0) {

                // Stepping i back after a removal re-checks the slot the next element shifted
                // into, so every match is removed: removing id b from [a, b, b] leaves [a].
                for (int i = 0; i < audio.size(); i++) {
                    if (audio.get(i).getId().equals(playlist.getId())) {
                        audio.remove(i--);
                    }
                }

            }
            // True even when no id matched; false only when an exception, such as from a null id,
            // is caught.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public boolean removeVideo(Playlist playlist) {
        try {
            if (video != null && video.size() > 0) {

                for (int i = 0; i < video.size(); i++) {
                    if (video.get(i).getId().equals(playlist.getId())) {
                        video.remove(i--);
                    }
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addAudioPlayList(Playlist playlist) {
        if (audio == null) {
            audio = new ArrayList<Playlist>();
        }
        boolean exists = false;

        for (int i = 0; i < audio.size(); i++) {
            // An id that differs only in letter case counts as present, so the incoming playlist
            // is dropped and the stored one is kept.
            if (audio.get(i).getId().equalsIgnoreCase(playlist.getId())) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            audio.add(playlist);
        }


    }

    public ArrayList<Playlist> getVideo() {
        if (video == null) {
            video = new ArrayList<Playlist>();
        }
        return video;
    }

    public void setVideo(ArrayList<Playlist> video) {
        this.video = video;
    }

    public void addVideoPlaylist(Playlist playlist) {
        if (video == null) {
            video = new ArrayList<Playlist>();
        }

        boolean exists = false;

        for (int i = 0; i < video.size(); i++) {
            if (video.get(i).getId().equalsIgnoreCase(playlist.getId())) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            video.add(playlist);
        }
    }
}
